package com.MideTra.AndroidBatteryWidget;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds a theme's images as loaded for the legend. Unlike ThemeInfo, it also carries a
 * not-charging image, images 6 to 9, and an image-set value.
 */
public class Theme implements Serializable {

    private WidgetUtils.TextSettings imageSet;
    /**
     * Levels 1 to 5, the charging image and the not-charging image must all be set, because
     * LegendFragment scales each one without a null check.
     */
    private Bitmap batteryLevel1;
    private Bitmap batteryLevel2;
    private Bitmap batteryLevel3;
    private Bitmap batteryLevel4;
    private Bitmap batteryLevel5;
    /**
     * Unlike levels 1 to 5, these four images have no level range attached in this class and are
     * reached only through their accessors.
     */
    private Bitmap batteryImage6;
    private Bitmap batteryImage7;
    private Bitmap batteryImage8;
    private Bitmap batteryImage9;
    private Bitmap notChargingImage;
    private Bitmap chargingImage;
    private String themeName;

    public Bitmap getBatteryLevel1() {
        return batteryLevel1;
    }

    public void setBatteryLevel1(Bitmap batteryLevel1) {
        this.batteryLevel1 = batteryLevel1;
    }

    public void setImageSet(WidgetUtils.TextSettings imageSet) {
        this.imageSet = imageSet;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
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

    public Bitmap getBatteryImage6() {
        return batteryImage6;
    }

    public void setBatteryImage6(Bitmap batteryImage6) {
        this.batteryImage6 = batteryImage6;
    }

    public Bitmap getBatteryImage7() {
        return batteryImage7;
    }

    public void setBatteryImage7(Bitmap batteryImage7) {
        this.batteryImage7 = batteryImage7;
    }

    public Bitmap getBatteryImage8() {
        return batteryImage8;
    }

    public void setBatteryImage8(Bitmap batteryImage8) {
        this.batteryImage8 = batteryImage8;
    }

    public Bitmap getNotChargingImage() {
        return notChargingImage;
    }

    public void setNotChargingImage(Bitmap notChargingImage) {
        this.notChargingImage = notChargingImage;
    }

    public Bitmap getBatteryImage9() {
        return batteryImage9;
    }

    public void setBatteryImage9(Bitmap batteryImage9) {
        this.batteryImage9 = batteryImage9;
    }

    public Bitmap getChargingImage() {
        return chargingImage;
    }

    public void setChargingImage(Bitmap chargingImage) {
        this.chargingImage = chargingImage;
    }

    public WidgetUtils.TextSettings getImageSet() {
        return imageSet;
    }
}
