/*
 * Loads themes through WidgetUtils.loadTheme and checks where each image and text setting comes
 * from. An installed ThemePackage saved in preferences must supply all eleven images and its text
 * settings. A saved package that is not installed, or that lacks an image, must fall back to the
 * built-in drawables and reset the saved theme in preferences.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeLoadingTest {

    private final SharedPreferences prefs = Host.app().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);

    /** The theme's eleven images, in the order of ThemePackage.IMAGES. */
    private static Bitmap[] images(Theme theme) {
        // This order must match ThemePackage.IMAGES, since index i is compared with the colour of
        // the i-th name.
        return new Bitmap[] { theme.getBatteryLevel1(), theme.getBatteryLevel2(), theme.getBatteryLevel3(), theme.getBatteryLevel4(),
                theme.getBatteryLevel5(), theme.getChargingImage(), theme.getNotChargingImage(), theme.getAcChargingImage(),
                theme.getUsbChargingImage(), theme.getWirelessChargingImage(), theme.getDischargingImage() };
    }

    @Test
    public void savedThemePackageSuppliesImagesAndTextSettings() {
        ThemePackage.install("com.example.ocean", "Ocean");
        prefs.edit().putString(BatteryWidgetProvider.THEME_KEY, "Ocean").putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, "com.example.ocean").commit();

        Theme theme = WidgetUtils.loadTheme(Host.app(), "Ocean");

        Bitmap[] images = images(theme);
        for (int i = 0; i < images.length; i++) {
            // The image name is the failure message, so a mismatch names the image at fault.
            assertEquals(ThemePackage.IMAGES.get(i), ThemePackage.colorOf(ThemePackage.IMAGES.get(i)), images[i].getPixel(0, 0));
        }
        WidgetUtils.TextSettings text = theme.getTextSettings();
        // All five settings are joined into one string so one assertion checks them; the values
        // are those ThemePackage.getString returns in TEXTS order.
        assertEquals("25 35 10 -5 #000000", text.textSizeCharged + " " + text.textSizePercent + " " + text.xOffset + " " + text.yOffset + " " + text.textColor);
    }

    @Test
    public void aSavedThemePackageThatIsGoneOrIncompleteFallsBackToTheBuiltInTheme() {
        // This package lacks only its wireless charging image, so a theme loaded from it is
        // incomplete.
        ThemePackage.install("com.example.broken", "Broken", "charging_wireless");
        // The built-in drawables, in the same order as ThemePackage.IMAGES.
        int[] builtIn = { R.drawable.battery_00_20, R.drawable.battery_21_40, R.drawable.battery_41_60, R.drawable.battery_61_80,
                R.drawable.battery_81_100, R.drawable.battery_charging, R.drawable.battery_not_charging, R.drawable.charging_ac,
                R.drawable.charging_usb, R.drawable.charging_wireless, R.drawable.charging_none };
        // The first saved package is not installed at all; the second is installed but incomplete.
        for (String saved : new String[] { "com.example.gone", "com.example.broken" }) {
            prefs.edit().putString(BatteryWidgetProvider.THEME_KEY, "Broken").putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, saved).commit();

            Theme theme = WidgetUtils.loadTheme(Host.app(), "Broken");

            // On fallback the saved theme name is rewritten to the built-in "Android" and the
            // package key is cleared.
            assertEquals(saved, "Android", prefs.getString(BatteryWidgetProvider.THEME_KEY, null));
            assertEquals(saved, "", prefs.getString(BatteryWidgetProvider.THEME_PACKAGE_KEY, null));
            Bitmap[] images = images(theme);
            for (int i = 0; i < images.length; i++) {
                assertEquals(saved, Pixels.image(builtIn[i]).getPixel(0, 0), images[i].getPixel(0, 0));
            }
            // The text colour also falls back, to the app's own text_color resource.
            assertEquals(Host.app().getString(R.string.text_color), theme.getTextSettings().textColor);
        }
    }
}
