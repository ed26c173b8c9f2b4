package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetUpdateTest {

    @Test
    public void hostUpdateDrawsStoredReadingAndOpensDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, 0).edit()
                .putInt(BatteryWidgetProvider.LEVEL_KEY, 150).putInt("KEY_SCALE", 200)
                .putInt(BatteryWidgetProvider.POWER_SOURCE_KEY, BatteryManager.BATTERY_PLUGGED_AC).commit();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(BatteryWidgetProvider.class, R.layout.battery_widget);
        ImageView widget = (ImageView) host.getViewFor(id).findViewById(R.id.imageViewBattery);
        Object placeholder = widget.getDrawable();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, BatteryWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(BatteryWidgetProvider.UpdateJobIntentService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(BatteryWidgetProvider.UpdateJobIntentService.class, work).create().startCommand(0, 1);
        for (int i = 0; i < 100 && widget.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap drawn = ((BitmapDrawable) widget.getDrawable()).getBitmap();
        assertEquals(Pixels.colorOf(R.drawable.battery_61_80), drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1));
        assertEquals(Pixels.colorOf(R.drawable.charging_ac), drawn.getPixel(1, 1));
        assertTrue("text drawn", Pixels.count(drawn, 0xFFFFFFFF) > 20);

        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, BatteryWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
