package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the support library's compat activity, under the name "c" that Themes extends: a
 * FragmentActivity, with the platform's own action bar and menus.
 */
public class c extends FragmentActivity {
}
