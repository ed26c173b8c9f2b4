/*
 * Drives the Themes screen. It lists the built-in theme and installed theme packages, marks the
 * saved one, and saves a tapped theme. It also reloads the list on refresh, browses and rates
 * themes through a market app, and hides the rate item for the built-in theme. The list is built
 * off the main thread, so each check first waits until the ListView gets a new adapter and has
 * been laid out. A package lacking an image is installed to show that it is left out of the list.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    private final SharedPreferences prefs = Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * Set by open or by a test before loaded and row use it.
     */
    private ListView list;

    /** Opens the screen and waits for its list, with one theme package installed and one that lacks an image. */
    private ActivityController<Themes> open() throws InterruptedException {
        ThemePackage.install("com.example.ocean", "Ocean");
        // This package lacks a level image and must not appear in the list, which is why only two
        // rows are expected.
        ThemePackage.install("com.example.broken", "Broken", "battery_41_60");
        ActivityController<Themes> controller = Robolectric.buildActivity(Themes.class).setup();
        list = (ListView) controller.get().findViewById(R.id.listViewThemes);
        loaded(null);
        return controller;
    }

    /** Waits until the list has been built anew and laid out. */
    private void loaded(ListAdapter before) throws InterruptedException {
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before);
        // Advancing the main looper by 100 ms lets posted layout work run, so getChildAt returns
        // the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String row(int position) {
        // Gives the theme name plus whether the row's background was made from the box drawable,
        // which marks the selected theme, for example "Ocean true".
        return ((TextView) list.getChildAt(position).findViewById(R.id.textViewThemeName)).getText() + " "
                + (shadowOf(list.getChildAt(position).getBackground()).getCreatedFromResId() == R.drawable.box);
    }

    private static boolean rateShown(Activity screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_rate_theme).isVisible();
    }

    @Test
    public void listsThemesAndSavesThePickedOne() throws Exception {
        ActivityController<Themes> controller = open();
        Themes screen = controller.get();
        assertEquals(2, list.getCount());
        assertEquals("Android true", row(0));
        assertEquals("Ocean false", row(1));
        assertFalse(rateShown(screen));

        // Picking a package theme saves its name and package, shows a toast, moves the box, shows
        // the rate item, and queues the widget's update job.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Theme changed to Ocean", ShadowToast.getTextOfLatestToast());
        assertEquals("Ocean", prefs.getString(BatteryWidgetProvider.THEME_KEY, null));
        assertEquals("com.example.ocean", prefs.getString(BatteryWidgetProvider.THEME_PACKAGE_KEY, null));
        assertEquals("Android false", row(0));
        assertEquals("Ocean true", row(1));
        assertTrue(rateShown(screen));
        Host.nextUpdateJob();

        // The old adapter is kept so loaded can tell when refresh has built a new one.
        ListAdapter before = list.getAdapter();
        shadowOf(screen).clickMenuItem(R.id.action_refresh_theme);
        loaded(before);
        assertEquals("Android false", row(0));
        assertEquals("Ocean true", row(1));
        assertTrue(rateShown(screen));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Android", prefs.getString(BatteryWidgetProvider.THEME_KEY, null));
        // Choosing the built-in theme removes the package key rather than saving a value for it.
        assertNull(prefs.getString(BatteryWidgetProvider.THEME_PACKAGE_KEY, null));
        assertFalse(rateShown(screen));
        controller.destroy();
    }

    @Test
    public void refreshBeforeTheFirstListShowsStillLoadsIt() throws Exception {
        // The screen keeps its list and adapter in static fields, which are cleared so this test
        // starts as if no list had been built yet.
        Themes.themes = null;
        Themes.themeAdapter = null;
        PausedExecutorService loader = new PausedExecutorService();
        // Background AsyncTask work is held by a paused executor until runAll, so the refresh
        // click below lands before the first load has finished.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        ActivityController<Themes> controller = Robolectric.buildActivity(Themes.class).setup();
        list = (ListView) controller.get().findViewById(R.id.listViewThemes);

        shadowOf(controller.get()).clickMenuItem(R.id.action_refresh_theme);
        loader.runAll();
        loaded(null);
        assertEquals("Android true", row(0));
        controller.destroy();
    }

    @Test
    public void storeIsBrowsedOnlyWhenAnAppHandlesItAndRatesTheSavedTheme() throws Exception {
        // Only the theme name is saved, with no package.
        prefs.edit().putString(BatteryWidgetProvider.THEME_KEY, "Ocean").commit();
        ActivityController<Themes> controller = open();
        ShadowActivity screen = shadowOf(controller.get());
        screen.clickMenuItem(R.id.action_browse_theme);
        // With no app handling market links, browsing starts nothing.
        assertNull(screen.getNextStartedActivityForResult());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Search");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(store, market);
        screen.clickMenuItem(R.id.action_browse_theme);
        assertEquals("market://search?q=ABW%20Theme&c=apps", screen.getNextStartedActivityForResult().intent.getDataString());
        Host.click(controller.get(), "Browse themes");
        ShadowActivity.IntentForResult browse = screen.getNextStartedActivityForResult();
        // The in-screen button starts the same browse with request code 1.
        assertEquals(1, browse.requestCode);
        ListAdapter before = list.getAdapter();
        // An OK result for that request makes the screen rebuild its list.
        screen.receiveResult(browse.intent, Activity.RESULT_OK, null);
        loaded(before);
        assertEquals("Ocean true", row(1));

        String page = "https://play.google.com/store/apps/details?id=com.example.ocean";
        Host.click(controller.get(), "Rate theme");
        assertEquals(page, screen.getNextStartedActivity().getDataString());
        // The menu item opens the same page as the button.
        screen.clickMenuItem(R.id.action_rate_theme);
        assertEquals(page, screen.getNextStartedActivity().getDataString());
        controller.destroy();
    }
}
