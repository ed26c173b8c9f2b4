/*
 * Drives the app's screens in Robolectric. BatteryDetailActivity's buttons must each finish the
 * screen and, except Close, start their target in a new task. BatteryHealth must redraw a sticky
 * battery reading every second and stop its thread on destroy. Info must show the app details, the
 * saved theme package's legend images, and links. Readings are sent as sticky broadcasts that the
 * screens pick up. The tests poll with Host.waitUntil because the screens update from a background
 * thread.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void detailsButtonsOpenTheirScreensInANewTaskAndClose() {
        // Each row holds the button text, the action it must start (null for one that only
        // closes), and the class that action must resolve to (null when it belongs to another
        // app).
        Object[][] buttons = {
                { "Battery health", "com.MideTra.AndroidBatteryWidget.BatteryHealth", BatteryHealth.class },
                { "Themes", "com.MideTra.AndroidBatteryWidget.Themes", Themes.class },
                { "Info", "com.MideTra.AndroidBatteryWidget.Info", Info.class },
                { "Battery usage", "android.intent.action.POWER_USAGE_SUMMARY", null },
                { "Close", null, null },
        };
        for (Object[] button : buttons) {
            // A fresh screen is built per button, since each click finishes the screen it was made
            // on.
            Activity details = Robolectric.buildActivity(BatteryDetailActivity.class).setup().get();
            Host.click(details, (String) button[0]);
            assertTrue(details.isFinishing());
            Intent started = shadowOf(details).getNextStartedActivity();
            if (button[1] == null) {
                assertNull(started);
                continue;
            }
            assertEquals(button[1], started.getAction());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (button[2] != null) {
                // Resolving the action through the package manager checks the manifest filter
                // really leads to that activity.
                assertEquals(((Class<?>) button[2]).getName(), Host.app().getPackageManager()
                        .resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
            }
        }
    }

    /**
     * A sticky broadcast stays in place, so the screen gets it when it registers and again on each
     * read; level 45 of scale 50 is what makes "90%" below.
     */
    private static void battery(int status, int plugged) {
        Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 295).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the status to show, then for one more tick, whose image draws that whole reading. */
    private static void waitForStatus(Activity screen, String status) throws InterruptedException {
        Host.waitUntil(() -> text(screen, R.id.textViewChargingStatusValue).equals("Charging Status : " + status));
        // Sleeping 1100 ms, longer than the one-second tick, ensures the image has been redrawn
        // from the same reading as the text.
        Thread.sleep(1100);
        Host.idle();
    }

    @Test
    public void batteryHealthShowsTheReadingEverySecond() throws Exception {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        ActivityController<BatteryHealth> controller = Robolectric.buildActivity(BatteryHealth.class).setup();
        BatteryHealth screen = controller.get();
        waitForStatus(screen, "Charging");

        // The expected texts follow from the extras: 45 of 50 is 90%, voltage 4123 is shown as
        // 4.12 V, and temperature 295 as 29.5°C, which is 85.1°F.
        assertEquals("Battery Level : 90%", text(screen, R.id.textViewBatteryLevelValue));
        assertEquals("Voltage : 4.12 V", text(screen, R.id.textViewVoltageValue));
        assertEquals("Temperature : 29.5\u00B0C/85.1\u00B0F", text(screen, R.id.textViewTemperatureValue));
        assertEquals("Charging Status : Charging", text(screen, R.id.textViewChargingStatusValue));
        assertEquals("Power Source : USB", text(screen, R.id.textViewPowerSourceValue));
        assertEquals("Battery Health : Good", text(screen, R.id.textViewHealthValue));
        ImageView image = (ImageView) screen.findViewById(R.id.imageViewBatteryStatus);
        // While charging, the percent text uses text_size_percent; the FULL reading below shows
        // "Charged" with text_size_charged.
        Pixels.assertShows(Pixels.expected(R.drawable.battery_81_100, R.drawable.charging_usb, "90%", false), image);

        battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
        waitForStatus(screen, "Charged");
        Pixels.assertShows(Pixels.expected(R.drawable.battery_81_100, R.drawable.charging_usb, "Charged", true), image);

        // A plugged value of 0 gives the no-charge plug image and "-" as power source.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        waitForStatus(screen, "Discharging");
        assertEquals("Power Source : -", text(screen, R.id.textViewPowerSourceValue));
        Pixels.assertShows(Pixels.expected(R.drawable.battery_81_100, R.drawable.charging_none, "90%", false), image);

        controller.pause().stop().destroy();
        // Passes once no live thread's class is nested in BatteryHealth, so destroying the screen
        // must have ended its ticking thread within the wait.
        Host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getEnclosingClass() == BatteryHealth.class));
    }

    /** Fails unless the image view shows a bitmap of that size in that colour. */
    private static void assertImage(Activity activity, int viewId, int widthId, int heightId, int color) {
        Bitmap shown = Pixels.shown((ImageView) activity.findViewById(viewId));
        assertEquals((int) activity.getResources().getDimension(widthId), shown.getWidth());
        assertEquals((int) activity.getResources().getDimension(heightId), shown.getHeight());
        // Only the middle pixel is checked, which is enough for the one-colour images ThemePackage
        // draws.
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void infoShowsAboutTheSavedThemesLegendAndLinks() {
        ThemePackage.install("com.example.ocean", "Ocean");
        // Saving the Ocean package as the theme makes Info's legend come from that package's
        // images.
        Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(BatteryWidgetProvider.THEME_KEY, "Ocean")
                .putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, "com.example.ocean").commit();
        Intent open = new Intent("com.MideTra.AndroidBatteryWidget.Info");
        assertEquals(Info.class.getName(), Host.app().getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Info info = Robolectric.buildActivity(Info.class, open).setup().get();

        assertImage(info, R.id.imageViewAppIcon, R.dimen.large_image_width, R.dimen.large_image_height, Pixels.image(R.drawable.preview).getPixel(0, 0));
        assertEquals(info.getString(R.string.app_name), text(info, R.id.textViewAppTitle));
        assertEquals("Version 1.0", text(info, R.id.textViewVersion));
        assertEquals(info.getString(R.string.copyright), text(info, R.id.textViewCopyright));
        int[] legend = { R.id.imageViewBatteryPercent1, R.id.imageViewBatteryPercent2, R.id.imageViewBatteryPercent3,
                R.id.imageViewBatteryPercent4, R.id.imageViewBatteryPercent5, R.id.imageViewCharging, R.id.imageViewNotCharging };
        for (int i = 0; i < legend.length; i++) {
            // The legend's seven views follow the first seven names of ThemePackage.IMAGES: five
            // level images, then charging and not charging.
            assertImage(info, legend[i], R.dimen.standard_image_width, R.dimen.standard_image_height, ThemePackage.colorOf(ThemePackage.IMAGES.get(i)));
        }

        // Each click must start a VIEW intent with the page's address as its data.
        Host.click(info, "Rate it");
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.MideTra.AndroidBatteryWidget", rate.getDataString());
        Host.click(info, "Visit site");
        assertEquals("http://widget-maker.example/?page_id=339", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
