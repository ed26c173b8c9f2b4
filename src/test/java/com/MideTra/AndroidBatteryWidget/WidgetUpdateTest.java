/*
 * Checks how a stored battery reading is drawn. The store helper writes the reading to the
 * provider's preferences. The first test draws it through the host's update job and then clicks
 * through to the detail screen. The second builds the view directly for a table of readings.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetUpdateTest {

    /**
     * The scale is written under the literal "KEY_SCALE" rather than a provider constant; the
     * percentage drawn is level over scale.
     */
    private static void store(int level, int scale, int plug, boolean full) {
        Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BatteryWidgetProvider.LEVEL_KEY, level).putInt("KEY_SCALE", scale)
                .putInt(BatteryWidgetProvider.POWER_SOURCE_KEY, plug)
                .putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, full).commit();
    }

    @Test
    public void hostUpdateDrawsStoredReadingAndOpensDetails() throws Exception {
        store(150, 200, BatteryManager.BATTERY_PLUGGED_AC, false);
        int id = Host.place();
        ImageView widget = (ImageView) Host.widgets().getViewFor(id).findViewById(R.id.imageViewBattery);
        Object placeholder = widget.getDrawable();

        Host.runUpdateJob();
        Host.waitForNewImage(widget, placeholder);

        // 150 of 200 is 75%, which falls in the 61–80 band, shown with the AC plug icon.
        Pixels.assertShows(Pixels.expected(R.drawable.battery_61_80, R.drawable.charging_ac, "75%", false), widget);
        widget.performClick();
        Host.idle();
        assertEquals(BatteryDetailActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        Host.remove(id);
    }

    @Test
    public void levelBandPlugAndTextFollowTheStoredReading() {
        // The columns are level, scale, plug, full flag, expected band, plug icon and text. Each
        // band includes its upper bound, so 20 falls in 00_20 and 40 in 21_40. 160/200 gives 80%,
        // and 41/50 is 82%, but with the full flag set the text is "Charged".
        Object[][] cases = {
                { 20, 100, 0, false, R.drawable.battery_00_20, R.drawable.charging_none, "20%" },
                { 40, 100, BatteryManager.BATTERY_PLUGGED_USB, false, R.drawable.battery_21_40, R.drawable.charging_usb, "40%" },
                { 60, 100, BatteryManager.BATTERY_PLUGGED_WIRELESS, false, R.drawable.battery_41_60, R.drawable.charging_wireless, "60%" },
                { 160, 200, BatteryManager.BATTERY_PLUGGED_AC, false, R.drawable.battery_61_80, R.drawable.charging_ac, "80%" },
                { 41, 50, BatteryManager.BATTERY_PLUGGED_USB, true, R.drawable.battery_81_100, R.drawable.charging_usb, "Charged" },
        };
        // The service from get() is never created, and buildUpdate is called on it directly,
        // without a host or update job.
        BatteryWidgetProvider.UpdateService service = Robolectric.buildService(BatteryWidgetProvider.UpdateService.class).get();
        for (Object[] c : cases) {
            store((int) c[0], (int) c[1], (int) c[2], (boolean) c[3]);
            // The RemoteViews are applied with no parent, and the cast needs the layout's root to
            // be the ImageView.
            ImageView view = (ImageView) service.buildUpdate(Host.app()).apply(Host.app(), null);
            Pixels.assertShows(Pixels.expected((int) c[4], (int) c[5], (String) c[6], (boolean) c[3]), view);
        }
    }
}
