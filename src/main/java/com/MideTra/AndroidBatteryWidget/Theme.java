/*
 * Mutable holder for one theme's name, its text settings and eleven bitmaps, each reached through
 * its own getter or setter. No method checks, scales or derives anything, so a field that was
 * never set reads back as null. LegendFragment reads five level images plus the charging and
 * not-charging images from it and does its own scaling.
 */
package com.MideTra.AndroidBatteryWidget;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds a theme's images as loaded for the legend. Unlike ThemeInfo, it also carries a
 * not-charging image, the four power-source images and the text settings.
 */
public class Theme implements Serializable {

    /**
     * Stored and returned as the same reference; the class never reads it itself.
     */
    private WidgetUtils.TextSettings textSettings;
    /**
     * LegendFragment reads levels 1 to 5 into image views numbered 1 to 5 in the same order, so
     * swapping two setters swaps the images on screen.
     */
    private Bitmap batteryLevel1;
    private Bitmap batteryLevel2;
    private Bitmap batteryLevel3;
    private Bitmap batteryLevel4;
    private Bitmap batteryLevel5;
    /**
     * Unlike levels 1 to 5, these four images go with the power source (AC, USB, wireless or
     * none), not with a level range.
     */
    private Bitmap acChargingImage;
    private Bitmap usbChargingImage;
    private Bitmap wirelessChargingImage;
    private Bitmap dischargingImage;
    /**
     * Not among the four power-source images; LegendFragment shows this one and chargingImage
     * beside the level images.
     */
    private Bitmap notChargingImage;
    private Bitmap chargingImage;
    private String themeName;

    public Bitmap getBatteryLevel1() {
        return batteryLevel1;
    }

    /**
     * Stores the reference itself, not a copy, so the caller and this object share one Bitmap; the
     * same holds for every setter here.
     */
    public void setBatteryLevel1(Bitmap batteryLevel1) {
        this.batteryLevel1 = batteryLevel1;
    }

    public void setTextSettings(WidgetUtils.TextSettings textSettings) {
        this.textSettings = textSettings;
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

    public Bitmap getAcChargingImage() {
        return acChargingImage;
    }

    public void setAcChargingImage(Bitmap acChargingImage) {
        this.acChargingImage = acChargingImage;
    }

    public Bitmap getUsbChargingImage() {
        return usbChargingImage;
    }

    public void setUsbChargingImage(Bitmap usbChargingImage) {
        this.usbChargingImage = usbChargingImage;
    }

    public Bitmap getWirelessChargingImage() {
        return wirelessChargingImage;
    }

    public void setWirelessChargingImage(Bitmap wirelessChargingImage) {
        this.wirelessChargingImage = wirelessChargingImage;
    }

    public Bitmap getNotChargingImage() {
        return notChargingImage;
    }

    public void setNotChargingImage(Bitmap notChargingImage) {
        this.notChargingImage = notChargingImage;
    }

    public Bitmap getDischargingImage() {
        return dischargingImage;
    }

    public void setDischargingImage(Bitmap dischargingImage) {
        this.dischargingImage = dischargingImage;
    }

    public Bitmap getChargingImage() {
        return chargingImage;
    }

    public void setChargingImage(Bitmap chargingImage) {
        this.chargingImage = chargingImage;
    }

    public WidgetUtils.TextSettings getTextSettings() {
        return textSettings;
    }
}
