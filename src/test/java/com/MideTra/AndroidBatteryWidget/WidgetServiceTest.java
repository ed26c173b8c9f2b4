/*
 * Tests the update service and the battery listening that it starts, under Robolectric with
 * WidgetHostShadow. The first test creates the service by hand and expects it to add a battery
 * receiver, draw the stored reading and drop the receiver on destroy. The second counts receivers
 * as widgets come and go.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetServiceTest {

    @Test
    public void updateServiceListensDrawsAndStopsListening() throws Exception {
        Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BatteryWidgetProvider.LEVEL_KEY, 30).putInt(BatteryWidgetProvider.POWER_SOURCE_KEY, 0).commit();
        int id = Host.widgets().createWidget(BatteryWidgetProvider.class, R.layout.battery_widget);
        ImageView widget = (ImageView) Host.widgets().getViewFor(id).findViewById(R.id.imageViewBattery);
        Object before = widget.getDrawable();
        shadowOf(Host.app()).clearStartedServices();

        ServiceController<BatteryWidgetProvider.UpdateService> service = Robolectric.buildService(BatteryWidgetProvider.UpdateService.class).create();
        // Placing a widget already gives one receiver, as the second test shows, so create brings
        // the count to two; the test takes index 1 as the service's filter.
        assertEquals(2, Host.batteryReceivers().size());
        IntentFilter filter = Host.batteryReceivers().get(1);
        assertTrue(filter.hasAction(Intent.ACTION_BATTERY_CHANGED) && filter.hasAction(Intent.ACTION_POWER_CONNECTED)
                && filter.hasAction(Intent.ACTION_POWER_DISCONNECTED));
        service.startCommand(0, 1);
        Host.waitForNewImage(widget, before);
        // A level of 30 falls in the 21–40 band, and power source 0 matches no plug, so no
        // charging icon is expected.
        Pixels.assertShows(Pixels.expected(R.drawable.battery_21_40, R.drawable.charging_none, "30%", false), widget);

        service.destroy();
        // Destroy removes only the service's receiver and leaves the widget's receiver registered.
        assertEquals(1, Host.batteryReceivers().size());
        Host.remove(id);
    }

    @Test
    public void removingTheLastWidgetStopsUpdatesAndPlacingItAgainRestarts() {
        int first = Host.place();
        int second = Host.place();
        assertEquals(1, Host.batteryReceivers().size());

        // Removing one of two widgets keeps the receiver; only removing the last brings the count
        // to zero.
        Host.remove(first);
        assertEquals(1, Host.batteryReceivers().size());
        Host.remove(second);
        assertEquals(0, Host.batteryReceivers().size());

        int again = Host.place();
        assertEquals(1, Host.batteryReceivers().size());
        Host.remove(again);
        assertEquals(0, Host.batteryReceivers().size());
    }
}
