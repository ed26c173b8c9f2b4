package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's Fragment: the platform's android.app.Fragment, plus f(), the
 * support library's other name for getActivity().
 */
public class Fragment extends android.app.Fragment {

    public final Activity f() {
        return getActivity();
    }
}
