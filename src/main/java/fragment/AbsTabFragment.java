/*
 * Base tab fragment whose subclasses reload their content for a keyword.
 */
package fragment;

import android.support.v4.app.Fragment;

public abstract class AbsTabFragment extends Fragment{
    public abstract void update(String keyword);
}
