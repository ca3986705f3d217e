package ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The smoothprogressbar library's bar under the name the layouts and screens use.
 */
public class SmoothProgressBar extends fr.castorflex.android.smoothprogressbar.SmoothProgressBar {
    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
