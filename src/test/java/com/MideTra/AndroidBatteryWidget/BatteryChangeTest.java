/*
 * Checks that a battery broadcast is written to the widget's shared preferences and starts a
 * redraw only when the reading changes, and that a power-connected broadcast pulls its values from
 * the sticky battery intent. Both tests share one preferences object with the receiver and the
 * widget provider. The first test places a widget through Host, sends ACTION_BATTERY_CHANGED, runs
 * the update job it starts, and compares the drawn bitmap pixel for pixel against one that Pixels
 * builds. It then sends the same reading again to show nothing further happens.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryChangeTest {

    /**
     * The same preferences file the provider and receiver write to, so every assertion reads
     * exactly what the app stored.
     */
    private final SharedPreferences prefs = Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);

    @Test
    public void batteryChangeIsStoredAndRedrawnOnlyWhenItDiffers() throws Exception {
        int id = Host.place();
        // Placing the widget may already start services, so the queue is emptied; nextUpdateJob
        // below then sees only what the battery broadcast starts.
        shadowOf(Host.app()).clearStartedServices();
        // Level 45 of scale 50 is 90%, which falls in the 81 to 100 image; status FULL makes the
        // widget show "Charged" instead of a percent.
        Intent full = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);

        Host.app().sendBroadcast(full);
        Host.idle();
        assertEquals(45, prefs.getInt(BatteryWidgetProvider.LEVEL_KEY, -1));
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, prefs.getInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, -1));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, prefs.getInt(BatteryWidgetProvider.POWER_SOURCE_KEY, -1));
        // The scale is stored under this literal key rather than a provider constant.
        assertEquals(50, prefs.getInt("KEY_SCALE", -1));
        assertTrue(prefs.getBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, false));
        ImageView widget = (ImageView) Host.widgets().getViewFor(id).findViewById(R.id.imageViewBattery);
        // The current drawable is kept so the wait below can tell when the job, which may finish
        // on another thread, has set a new image.
        Object before = widget.getDrawable();
        Host.runUpdateJob();
        Host.waitForNewImage(widget, before);
        Pixels.assertShows(Pixels.expected(R.drawable.battery_81_100, R.drawable.charging_usb, "Charged", true), widget);

        // The stored scale is changed by hand, then the identical reading is sent again: if the
        // scale stays 7 and no service is queued, a repeated reading neither rewrote the
        // preferences nor asked for a redraw.
        prefs.edit().putInt("KEY_SCALE", 7).commit();
        Host.app().sendBroadcast(full);
        Host.idle();
        assertEquals(7, prefs.getInt("KEY_SCALE", -1));
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // Removing the widget lets the host send APPWIDGET_DELETED and, as the last one,
        // APPWIDGET_DISABLED.
        Host.remove(id);
    }

    @Test
    public void powerConnectedTakesTheStickyReadingWithItsScale() {
        // These values are seeded first so the assertions below prove the receiver overwrote them:
        // the full flag must become false and the scale 50 must become 200.
        prefs.edit().putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, true).putInt("KEY_SCALE", 50).commit();
        // ACTION_POWER_CONNECTED carries no battery extras, so the reading the receiver stores has
        // to come from this sticky intent.
        Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 160)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        // The receiver is called directly, without registering it or looping the main thread.
        new BatteryInfoReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_POWER_CONNECTED));

        assertEquals(160, prefs.getInt(BatteryWidgetProvider.LEVEL_KEY, -1));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, prefs.getInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, -1));
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, prefs.getInt(BatteryWidgetProvider.POWER_SOURCE_KEY, -1));
        assertEquals(200, prefs.getInt("KEY_SCALE", -1));
        assertFalse(prefs.getBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, true));
        // Fails unless the receiver also queued the widget's update job.
        Host.nextUpdateJob();
    }
}
