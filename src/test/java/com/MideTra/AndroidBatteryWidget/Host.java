/*
 * Stands in for the home screen in Robolectric tests. It places and removes widgets by sending the
 * APPWIDGET broadcasts a launcher would send. It pulls the services the app started and runs them,
 * and it clicks buttons. It also drains the main looper and polls for work finished on other
 * threads. Every send is followed by idle(), so a receiver's onReceive has finished before the
 * caller continues. nextUpdateJob and runUpdateJob consume the shadow's queue of started services
 * in order.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Does the home screen's part: places and removes the widget and runs the services it starts. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Places a widget and sends the host's APPWIDGET_UPDATE for it; returns its id. */
    static int place() {
        // The shadow only records the widget, so the update broadcast that a real host would send
        // is sent by hand.
        int id = widgets().createWidget(BatteryWidgetProvider.class, R.layout.battery_widget);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        return id;
    }

    /** Removes the widget as the host does: drops it, sends APPWIDGET_DELETED, and APPWIDGET_DISABLED after the last one. */
    static void remove(int id) {
        // The id is dropped from the shadow's own map through reflection, so the getAppWidgetIds
        // count below no longer includes it.
        ReflectionHelpers.<Map<Integer, ?>>getField(widgets(), "widgetInfos").remove(id);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // DISABLED is sent only when this removal left the provider with no widgets, as a host
        // does after the last one.
        if (AppWidgetManager.getInstance(app()).getAppWidgetIds(new ComponentName(app(), BatteryWidgetProvider.class)).length == 0) {
            send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    private static void send(Intent intent) {
        // Setting the component makes the broadcast explicit, so it reaches the provider declared
        // in the manifest.
        app().sendBroadcast(intent.setComponent(new ComponentName(app(), BatteryWidgetProvider.class)));
        idle();
    }

    /** The next service that the app started, which must be the widget's update job. */
    static Intent nextUpdateJob() {
        // This takes the service off the queue; if none was started it is null and the next line
        // fails with a NullPointerException, which also fails the test.
        Intent work = shadowOf(app()).getNextStartedService();
        if (!BatteryWidgetProvider.UpdateJobIntentService.class.getName().equals(work.getComponent().getClassName())) {
            throw new AssertionError("started " + work);
        }
        return work;
    }

    /** Runs the next update job that the app started. */
    static void runUpdateJob() {
        // The service is created and given one start command (flags 0, start id 1); work it hands
        // to another thread may still be running when this returns.
        Robolectric.buildService(BatteryWidgetProvider.UpdateJobIntentService.class, nextUpdateJob()).create().startCommand(0, 1);
    }

    /** The filters of the BatteryInfoReceivers that are registered now. */
    static List<IntentFilter> batteryReceivers() {
        List<IntentFilter> filters = new ArrayList<>();
        // Only receivers registered at run time are listed here, filtered to BatteryInfoReceiver
        // instances.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BatteryInfoReceiver) {
                filters.add(wrapper.getIntentFilter());
            }
        }
        return filters;
    }

    /** Clicks the view that shows the text, as a user taps a button. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked; if none matches, get(0) throws and the
        // test fails.
        found.get(0).performClick();
        idle();
    }

    static void idle() {
        // Runs every task now queued on the paused main looper, including posts made from
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for another thread to set a new image: setImageBitmap empties the view for a moment first. */
    static void waitForNewImage(ImageView view, Object before) throws InterruptedException {
        // The check is for a new object, not just for any drawable, because the old one is still
        // set until the job replaces it.
        waitUntil(() -> view.getDrawable() != null && view.getDrawable() != before);
    }

    /** Waits up to five seconds for work on other threads to show. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 polls 50 ms apart, about 5 s; the looper is idled each time so results
        // posted from other threads to the main thread get delivered.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the last sleep, so a condition met on the hundredth poll still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
