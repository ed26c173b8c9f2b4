/*
 * Fakes a theme app for tests. install registers an activity that answers the ABW_THEME action in
 * Robolectric's package manager. It also maps the package name to an instance of this class, so
 * the app gets this object as that package's Resources. getIdentifier turns a name into a made-up
 * id, and getString and getDrawable turn that id back into a value. Every image is a 60 by 60
 * bitmap of one colour taken from its position in IMAGES.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * A theme package, which is another app: installed through Robolectric's package manager with an
 * activity that answers ABW_THEME, and resources of its own that answer by name. Each image is one
 * colour, told apart by its name.
 */
final class ThemePackage extends Resources {

    /**
     * Position in this list gives each image its id offset and its colour.
     */
    static final List<String> IMAGES = Arrays.asList("battery_00_20", "battery_21_40", "battery_41_60", "battery_61_80",
            "battery_81_100", "battery_charging", "battery_not_charging", "charging_ac", "charging_usb",
            "charging_wireless", "charging_none");
    /**
     * Position in this list must match the value array in getString.
     */
    static final List<String> TEXTS = Arrays.asList("theme_name", "text_size_charged", "text_size_percent", "x_offset",
            "y_offset", "text_color");

    private final String themeName;
    private final List<String> missing;

    private ThemePackage(String themeName, String... missing) {
        // The superclass is built from the host app's assets and configuration only to satisfy
        // Resources; the lookups tests use are overridden below.
        super(Host.app().getAssets(), Host.app().getResources().getDisplayMetrics(), Host.app().getResources().getConfiguration());
        this.themeName = themeName;
        // Names listed here get id 0 from getIdentifier, so the app sees those resources as
        // absent.
        this.missing = Arrays.asList(missing);
    }

    /** Installs the package; it lacks the resources that missing names. */
    static void install(String packageName, String themeName, String... missing) {
        ComponentName activity = new ComponentName(packageName, packageName + ".ThemeActivity");
        ShadowPackageManager packageManager = shadowOf(Host.app().getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, new IntentFilter("com.MideTra.AndroidBatteryWidget.ABW_THEME"));
        // Keyed by package name, so asking the package manager for this package's resources
        // returns this object.
        ShadowPackageManager.resources.put(packageName, new ThemePackage(themeName, missing));
    }

    static int colorOf(String image) {
        // The colour is opaque black plus the list index times a fixed step plus a base.
        // battery_21_40 (index 1) gives 0xFF272B35, and the last name (index 10) gives 0xFFF68E62,
        // which still fits under the alpha byte.
        return 0xFF000000 | (IMAGES.indexOf(image) * 0x170B05 + 0x102030);
    }

    @Override
    public int getIdentifier(String name, String type, String packageName) {
        // Any type other than "drawable" is looked up in TEXTS, so strings and other types share
        // one table.
        int index = missing.contains(name) ? -1 : (type.equals("drawable") ? IMAGES : TEXTS).indexOf(name);
        // For example text_size_percent, index 2 in TEXTS, gets 0x7f020003, which getString maps
        // back to "35"; a missing or unknown name gives 0.
        return index < 0 ? 0 : (type.equals("drawable") ? 0x7f010001 : 0x7f020001) + index;
    }

    /** Resources throw for id 0, which getIdentifier gives for a missing name. */
    private static void found(int id) {
        if (id == 0) {
            throw new NotFoundException("Resource ID #0x0");
        }
    }

    @Override
    public String getString(int id) {
        found(id);
        // Subtracting the base gives the TEXTS index, which picks the value in the same position
        // here.
        return new String[] { themeName, "25", "35", "10", "-5", "#000000" }[id - 0x7f020001];
    }

    @Override
    public Drawable getDrawable(int id) {
        found(id);
        // A fresh bitmap is made on every call.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colorOf(IMAGES.get(id - 0x7f010001)));
        return new BitmapDrawable(this, bitmap);
    }
}
