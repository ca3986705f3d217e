package activity;

import android.app.Application;
import android.content.Context;

/**
 * The application; context is the screen in front (ParentActivity.onResume sets it), read by
 * SchedulingService to post no notification while the app is open.
 */
public class MyApplication extends Application {
    public static Context context;
}
