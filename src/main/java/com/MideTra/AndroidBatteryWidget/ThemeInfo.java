/*
 * Per-row model for the theme picker: a name, five level images, a charging image, a store URL and
 * a selected flag. Themes fills in one for the built-in theme and one for each theme package whose
 * resources load. ThemeAdapter reads them to draw each row and choose its background.
 */
package com.MideTra.AndroidBatteryWidget;

import android.graphics.Bitmap;

public class ThemeInfo {

    /**
     * The click handler in Themes keeps this to one true entry by clearing every entry first; this
     * class itself allows any number.
     */
    private boolean selected;
    /**
     * Also serves as the key in Themes' package map and as the value saved to preferences, and is
     * compared with equals.
     */
    private String themeName;
    private Bitmap batteryLevel1; // for 00% to 20%
    private Bitmap batteryLevel2; // for 21% to 40%
    private Bitmap batteryLevel3; // for 41% to 60%
    private Bitmap batteryLevel4; // for 61% to 80%
    private Bitmap batteryLevel5; // for 81% to 100%
    private Bitmap chargingImage;
    /**
     * Left null for the built-in theme, which is never given one.
     */
    private String storeUrl; // the app store url to rate this theme

    public String getThemeName() {
        return themeName;
    }

    public void setBatteryLevel1(Bitmap batteryLevel1) {
        this.batteryLevel1 = batteryLevel1;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getBatteryLevel1() {
        return batteryLevel1;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public Bitmap getBatteryLevel2() {
        return batteryLevel2;
    }

    public void setBatteryLevel2(Bitmap batteryLevel2) {
        this.batteryLevel2 = batteryLevel2;
    }

    public Bitmap getBatteryLevel3() {
        return batteryLevel3;
    }

    public void setBatteryLevel3(Bitmap batteryLevel3) {
        this.batteryLevel3 = batteryLevel3;
    }

    public Bitmap getBatteryLevel4() {
        return batteryLevel4;
    }

    public void setBatteryLevel4(Bitmap batteryLevel4) {
        this.batteryLevel4 = batteryLevel4;
    }

    public Bitmap getBatteryLevel5() {
        return batteryLevel5;
    }

    public void setBatteryLevel5(Bitmap batteryLevel5) {
        this.batteryLevel5 = batteryLevel5;
    }

    public void setChargingImage(Bitmap chargingImage) {
        this.chargingImage = chargingImage;
    }

    public boolean isSelected() {
        return selected;
    }

    public Bitmap getChargingImage() {
        return chargingImage;
    }

    public String getStoreUrl() {
        return storeUrl;
    }
}
