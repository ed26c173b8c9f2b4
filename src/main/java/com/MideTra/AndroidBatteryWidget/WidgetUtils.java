/*
 * Converts battery-widget display values and assembles a Theme of bitmaps and text settings,
 * either from an installed theme package or from this app's bundled resources. loadTheme reads the
 * chosen package name from the widget's shared preferences and pulls named drawables and string
 * resources out of that package. If the package cannot be resolved or lacks a resource, it
 * rewrites the preferences back to the default theme and fills the Theme from built-in resources.
 * Each image goes through drawableToBitmap. formatDecimal and celsiusToFahrenheit are standalone
 * formatting helpers, and log writes only while the shared static debug flag is on.
 */
package com.MideTra.AndroidBatteryWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

public abstract class WidgetUtils {

    /**
     * Indexed by the number of decimal places, so formatDecimal accepts places from 0 to 6 only.
     */
    private static final int powersOfTen[] = { 1, 10, 100, 1000, 10000, 100000, 1000000 };

    /**
     * Static and shared by every caller; loadTheme switches it on, and from then on every log call
     * writes.
     */
    static private boolean debugEnabled = false;

    /**
     * Uses F = 32 + C * 9 / 5; for example 25 becomes 32 + 225 / 5 = 77.0.
     */
    public static double celsiusToFahrenheit(double celsius) {
        double fahrenheit = 32.00 + ( ( celsius * 9.00 ) / 5.00 );
        return fahrenheit;
    }

    /**
     * Renders any Drawable into a new ARGB_8888 bitmap sized from its intrinsic dimensions,
     * returning null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        
        if ( drawable == null) {
            return null;
        } 

        Bitmap bitmap = null;
        // Before Honeycomb the bitmap is one third of the intrinsic size in each direction, so a
        // 150x300 drawable yields a 50x100 bitmap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {    
            bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() / 3, 
                drawable.getIntrinsicHeight() / 3,
                Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), 
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the canvas size so the drawable is scaled to fill the bitmap,
        // including the reduced pre-Honeycomb size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Plain holder for the text layout a theme supplies; the integer fields are parsed from string
     * resources.
     */
    public static class TextSettings {
        public int textSizeCharged;
        public int textSizePercent;
        public int xOffset;
        public int yOffset;
        /**
         * Kept as the raw resource string, without parsing it into a color value.
         */
        public String   textColor;
    }    

    /**
     * The package name stored in preferences decides the source. themeName is only recorded as the
     * theme's name, or compared with the default once any reset has happened.
     */
    public static Theme loadTheme(Context context, String themeName){

        // Enables debug logging for the whole class, not just this call.
        setDebugEnabled(true);

        Theme theme = new Theme();
        TextSettings textSettings;

        // The same preferences file holds both the theme key and the theme package key that are
        // reset below.
        SharedPreferences settings = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);

        String themePackageName = null;
        if ( settings != null ) {
            themePackageName = settings.getString(BatteryWidgetProvider.THEME_PACKAGE_KEY, "");
        }

        String drawableType = "drawable";
        Resources appResources = null;
        // An empty package name skips the external theme entirely, so only the default check below
        // can fill the Theme.
        if(!themePackageName.equals("")) {
            PackageManager pm = context.getPackageManager();
            try {
                appResources = pm.getResourcesForApplication(themePackageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                log("getResourcesForApplication Error: " + e.getMessage());
            }

            // A package that is no longer installed leaves appResources null after the caught
            // NameNotFoundException.
            if ( appResources == null ) {
                log("Invalid theme, reset to default theme");
                //Invalid theme package, reset theme to default
                SharedPreferences.Editor editor = settings.edit();
                // commit() writes synchronously, so the reset is saved before the built-in images
                // load and later calls see an empty package name.
                editor.putString(BatteryWidgetProvider.THEME_KEY, BatteryWidgetProvider.defaultTheme);
                editor.putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, "");
                editor.commit();

                // Reassigning themeName is what routes control into the built-in block below.
                themeName = BatteryWidgetProvider.defaultTheme;
            } else {
                try {

                    log("set to theme: " + themeName);
                    // Set before loading so that a failure part way through still leaves a name,
                    // which the default block then overwrites.
                    theme.setThemeName(themeName);

                    // getIdentifier returns 0 for a missing name, and getDrawable(0) then throws
                    // Resources.NotFoundException, which reaches the reset in the catch below.
                    int id = appResources.getIdentifier("battery_00_20", drawableType, themePackageName); 
                    Drawable drawable = appResources.getDrawable(id);    
                    theme.setBatteryLevel1(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_21_40", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setBatteryLevel2(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_41_60", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setBatteryLevel3(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_61_80", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setBatteryLevel4(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_81_100", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setBatteryLevel5(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_charging", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setChargingImage(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("battery_not_charging", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setNotChargingImage(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("charging_ac", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setAcChargingImage(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("charging_usb", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setUsbChargingImage(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("charging_wireless", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setWirelessChargingImage(drawableToBitmap(drawable));

                    id = appResources.getIdentifier("charging_none", drawableType, themePackageName); 
                    drawable = appResources.getDrawable(id);     
                    theme.setDischargingImage(drawableToBitmap(drawable));                                                                
                
                    String szTextSizeCharged;
                    String szTextSizePercent;
                    String szXOffset;
                    String szYOffset;                
                    String szTextColor;

                    // Text settings come from string resources, not integer resources, so a theme
                    // package must define them as strings.
                    id = appResources.getIdentifier("text_size_charged", "string", themePackageName); 
                    szTextSizeCharged = appResources.getString(id);

                    id = appResources.getIdentifier("text_size_percent", "string", themePackageName); 
                    szTextSizePercent = appResources.getString(id);

                    id = appResources.getIdentifier("x_offset", "string", themePackageName); 
                    szXOffset = appResources.getString(id);

                    id = appResources.getIdentifier("y_offset", "string", themePackageName); 
                    szYOffset = appResources.getString(id);

                    id = appResources.getIdentifier("text_color", "string", themePackageName); 
                    szTextColor = appResources.getString(id);                                                                

                    textSettings = new TextSettings();

                    // A value such as "12" parses to 12; anything non-numeric throws
                    // NumberFormatException and triggers the same reset as a missing resource.
                    textSettings.textSizeCharged = Integer.parseInt(szTextSizeCharged);
                    textSettings.textSizePercent = Integer.parseInt(szTextSizePercent);
                    textSettings.xOffset = Integer.parseInt(szXOffset);
                    textSettings.yOffset = Integer.parseInt(szYOffset);
                    textSettings.textColor = szTextColor;

                    theme.setTextSettings(textSettings);
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    // A missing resource or a non-integer text setting: the package is reset like
                    // one that no longer resolves, and the default branch below loads the built-in
                    // images.
                    log("Invalid theme, reset to default theme: " + e.getMessage());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(BatteryWidgetProvider.THEME_KEY, BatteryWidgetProvider.defaultTheme);
                    editor.putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, "");
                    editor.commit();

                    themeName = BatteryWidgetProvider.defaultTheme;
                }
            }
        }

        // Also reached after either reset. This block sets the name, all eleven images and the
        // text settings, overwriting anything a failed external load left behind.
        if (themeName.equals(BatteryWidgetProvider.defaultTheme)) {

            theme.setThemeName(BatteryWidgetProvider.defaultTheme);

            Drawable drawable = null;
                          
            // R refers to this app's own resources, so these lookups do not depend on any theme
            // package.
            drawable = context.getResources().getDrawable(R.drawable.battery_00_20);       
            theme.setBatteryLevel1(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_21_40);       
            theme.setBatteryLevel2(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_41_60);      
            theme.setBatteryLevel3(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_61_80);       
            theme.setBatteryLevel4(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_81_100);        
            theme.setBatteryLevel5(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_charging);         
            theme.setChargingImage(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.battery_not_charging);         
            theme.setNotChargingImage(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.charging_ac);         
            theme.setAcChargingImage(drawableToBitmap(drawable)); 
            drawable = context.getResources().getDrawable(R.drawable.charging_usb);         
            theme.setUsbChargingImage(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.charging_wireless);         
            theme.setWirelessChargingImage(drawableToBitmap(drawable));
            drawable = context.getResources().getDrawable(R.drawable.charging_none);         
            theme.setDischargingImage(drawableToBitmap(drawable));

            // Built-in text settings are parsed the same way as a theme package's, so they must
            // also be numeric strings.
            final Resources resources = context.getResources();

            String szTextSizeCharged;
            String szTextSizePercent;
            String szXOffset;
            String szYOffset;                
            String szTextColor;
                 
            szTextSizeCharged = resources.getString(R.string.text_size_charged);
            szTextSizePercent = resources.getString(R.string.text_size_percent);                         
            szXOffset = resources.getString(R.string.x_offset);
            szYOffset = resources.getString(R.string.y_offset);
            szTextColor = resources.getString(R.string.text_color);
                        
            textSettings = new TextSettings();

            textSettings.textSizeCharged = Integer.parseInt(szTextSizeCharged);
            textSettings.textSizePercent = Integer.parseInt(szTextSizePercent);
            textSettings.xOffset = Integer.parseInt(szXOffset);
            textSettings.yOffset = Integer.parseInt(szYOffset);
            textSettings.textColor = szTextColor;

            theme.setTextSettings(textSettings);
        }        

        return theme;

    }    

    /**
     * Rounds half up on the absolute value and keeps the sign as a leading '-'. For example,
     * -3.14159 with 2 places gives 314.159, which rounds to 314 and prints "-3.14".
     */
    public static String formatDecimal(double value, int places) {

        StringBuilder DecimalString = new StringBuilder();

        if (value < 0) {
            DecimalString.append('-');
            value = -value;
        }

        // Scaling by 10^places turns the wanted digits into an integer, so 1.05 with 2 places
        // becomes about 105.
        long factor = powersOfTen[places];
        value = value * factor;
        // Adding 0.5 before truncating rounds to nearest. It also absorbs float error such as
        // 204.99999999999997 for 2.05 * 100.
        long roundValue = (long) (value + 0.5);

        long fractPart = roundValue;
        long intPart = roundValue / factor;
        // Removes the integer part, leaving only the scaled fraction; 105 with factor 100 leaves
        // 5.
        fractPart -= intPart * factor;

        DecimalString.append(intPart);
        DecimalString.append('.');

        // pad the fractional part with leading zeros
        for (int i = places - 1; i > 0; --i) {
            // Adds one zero for each power of ten the fraction falls below, so 5 with 2 places
            // prints as "05", giving "1.05" overall.
            if (fractPart < powersOfTen[i]) {
                DecimalString.append('0');
            }
        }
        DecimalString.append(fractPart);
        return DecimalString.toString();
    }

    /**
     * Writes to the Android debug log under the tag "AndroidBatteryWidget" only while debugEnabled
     * is true.
     */
    public static void log(String message)
    {
        if(debugEnabled)
        {
            Log.d("AndroidBatteryWidget", message);
        }
    }

    /**
     * Changes the static flag for all later log calls from anywhere in the app.
     */
    public static void setDebugEnabled(boolean enable){
        debugEnabled = enable;
    }    

}
