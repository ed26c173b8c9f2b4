/*
 * Routes AppWidgetManager.updateAppWidget(ComponentName, RemoteViews) to every widget id the
 * provider has placed, so the widget views in tests receive the provider's updates.
 */
package com.MideTra.AndroidBatteryWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's AppWidgetManager drops updateAppWidget(ComponentName, RemoteViews): this hands the
 * call on to the provider's placed widgets, as the host does.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds returns the ids placed through Host.place and not yet removed.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
