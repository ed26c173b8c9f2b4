/*
 * Draws the battery widget from values that BatteryInfoReceiver stores in shared preferences and
 * pushes the picture to every placed instance of this provider. On Oreo and later, onUpdate
 * registers one receiver on the application context, holds it in a static field and queues
 * UpdateJobIntentService. Before Oreo, onUpdate starts UpdateService, which registers its own
 * receiver and redraws on a background handler thread each time it is started. Both paths read
 * level, scale, plug state, full flag and theme, turn the level into a percentage and compose
 * background, battery image and text into one bitmap in updateRemoteViews. When the last instance
 * is removed, onDeleted and onDisabled release the receiver or stop the service.
 */
package com.MideTra.AndroidBatteryWidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.JobIntentService;
import android.widget.RemoteViews;

import java.text.DecimalFormat;

public class BatteryWidgetProvider extends AppWidgetProvider {

    /**
     * Theme name used when none is stored under THEME_KEY.
     */
    public static String defaultTheme = "Android";
    /**
     * Name of the preferences file that BatteryInfoReceiver writes and both redraw paths read.
     */
    public static String PREFS_NAME = "ABW_PREFS";
    public static String LEVEL_KEY = "ABW_LEVEL";
    public static String CHARGING_STATUS_KEY = "ABW_CHARGING_STATUS";
    public static String POWER_SOURCE_KEY = "ABW_POWER_SOURCE";
    public static String VOLTAGE_KEY = "ABW_VOLTAGE";
    public static String FULL_STATUS_KEY = "KEY_STATUS_FULL";
    public static String THEME_KEY = "KEY_THEME";
    public static String THEME_PACKAGE_KEY = "KEY_THEME_PACKAGE_NAME";
    /**
     * Overwritten from preferences on every redraw, just before updateRemoteViews loads the theme
     * of this name.
     */
    public static String currentTheme = BatteryWidgetProvider.defaultTheme;

    /**
     * Application context saved in onEnabled and onUpdate. The Oreo receiver is registered and
     * unregistered on it, because the context handed to a receiver callback may not register
     * receivers.
     */
    private static Context appContext;

    /**
     * Pre-Oreo path: a started service that owns a runtime battery receiver and redraws the widget
     * once per start request on its own background thread.
     */
    public static class UpdateService extends Service {
        private Looper looper;
        /**
         * Handler bound to the worker thread's looper; each message it handles is one redraw.
         */
        private ServiceHandler serviceHandler;

        /**
         * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
         * service.
         */
        BatteryInfoReceiver batteryInfoReceiver = null;
        private final class ServiceHandler extends Handler {
            public ServiceHandler(Looper looper) {
                super(looper);
            }
            @Override
            public void handleMessage(Message msg) {
                try {
                    WidgetUtils.setDebugEnabled(true);
                    WidgetUtils.log("ServiceHandler.handleMessage()");
                    // Builds the views from the stored values. updateAppWidget is given the
                    // provider's component rather than widget ids, so every instance is replaced
                    // at once.
                    RemoteViews view = buildUpdate(getBaseContext());
                    if(view != null) {
                        try {
                            ComponentName thisWidget = new ComponentName(getBaseContext(), BatteryWidgetProvider.class);
                            AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
                            if(manager != null && view != null) {
                                WidgetUtils.log("updateAppWidget called");
                                manager.updateAppWidget(thisWidget, view);
                            }
                        }
                        catch(Exception ex) {
                            WidgetUtils.log("Update Service failed to start: " + ex.getLocalizedMessage());
                        }
                    }
                }
                catch(Exception ex) {
                    WidgetUtils.log("ServiceHandler.handleMessage() Error: " + ex.getLocalizedMessage());
                }
            }
        }

        /**
         * Reads the stored reading, converts it to a percent and renders it. A scale of 100 leaves
         * the level as is; any other positive scale is divided into level times 100.
         */
        public RemoteViews buildUpdate(Context baseContext)  {
            WidgetUtils.log("buildUpdate called");
            RemoteViews views = new RemoteViews(baseContext.getPackageName(),	R.layout.battery_widget);
            int currentLevel = 0;
            int chargingStatus = -1;
            Boolean isFullyCharged = false;

            // Retrieve information from the pref file
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if(settings != null) {
                // The defaults, level 0 and scale 100, draw 0% when the receiver has not written
                // anything yet.
                currentLevel = settings.getInt(LEVEL_KEY, 0);
                int scale = settings.getInt("KEY_SCALE", 100);
                if(scale != 100) {
                    // Guards the division below against a zero or negative scale, such as the 0
                    // left behind when no battery reading could be taken.
                    if(scale <= 0)
                        scale = 100;
                    // Integer math truncates: level 57 with scale 60 gives 5700 / 60 = 95.
                    currentLevel = currentLevel * 100 / scale;
                }
                // updateRemoteViews picks the battery image from the stored plug value read here,
                // not from the charging status.
                chargingStatus = settings.getInt(POWER_SOURCE_KEY, -1);
                isFullyCharged = settings.getBoolean(FULL_STATUS_KEY, false);
                currentTheme = settings.getString(THEME_KEY, defaultTheme);
                WidgetUtils.log("buildUpdate: theme=" + currentTheme);
            }

            updateRemoteViews(baseContext, views, chargingStatus, currentLevel, isFullyCharged);

            try {
                // Open the battery details when the widget is tapped
                Intent intent = new Intent(baseContext, BatteryDetailActivity.class);
                // Request code 0 and no flags give an equal pending intent on every redraw, so the
                // system hands back the existing one for the detail screen.
                PendingIntent pending = PendingIntent.getActivity(baseContext, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.imageViewBattery, pending);
            }
            catch(Exception ex) {
                WidgetUtils.log("Error Settings Intents: " + ex.getLocalizedMessage());
            }

            return views;
        }

        @Override
        public void onCreate()
        {
            WidgetUtils.log("UpdateService.onCreate");

            if (batteryInfoReceiver == null) {

                batteryInfoReceiver = new BatteryInfoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                // ACTION_BATTERY_CHANGED reaches only receivers registered at run time, so the
                // service holds this registration while it runs.
                registerReceiver(batteryInfoReceiver, filter);
            }

            // A background-priority thread keeps bitmap work off the main thread. Its looper must
            // exist before onStartCommand posts to serviceHandler, which is why it is set up in
            // onCreate.
            HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            looper = thread.getLooper();
            serviceHandler = new ServiceHandler(looper);
        }

        @Override
        public int onStartCommand(Intent intent, int flag, int startId)
        {
            // Each start request, including those from BatteryInfoReceiver, becomes one queued
            // redraw; the messages run one at a time in order.
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            serviceHandler.sendMessage(msg);
            // START_STICKY asks the system to recreate the service after it is killed, and the
            // recreation runs onCreate again, which re-registers the receiver.
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            WidgetUtils.log("UpdateService.onDestroy()");
            // Ends the worker thread; messages still queued are dropped.
            looper.quit();
            try {
                if (batteryInfoReceiver != null) {
                    // unregisterReceiver throws if the receiver is not registered, and the catch
                    // turns that into a log line.
                    unregisterReceiver(batteryInfoReceiver);
                }
            }
            catch (Exception e) {
                WidgetUtils.log("Failed to unregister: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Oreo-and-later path: work queued here runs on a background thread managed by
     * JobIntentService and redraws all instances of this provider.
     */
    public static class UpdateJobIntentService extends JobIntentService {
        static void enqueueWork(Context context, Intent work) {
            WidgetUtils.log("UpdateJobIntentService.enqueueWork()");
            // The job id 1000 must stay the same for every enqueue of this class.
            enqueueWork(context, BatteryWidgetProvider.UpdateJobIntentService.class, 1000, work);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            WidgetUtils.log("updateJobIntentService.onHandleWork()");
            // Uses the static buildRemoteViews, which follows the same steps as
            // UpdateService.buildUpdate, with this service as the context.
            RemoteViews view = buildRemoteViews(this);
            if(view != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this, BatteryWidgetProvider.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(this);
                    if(manager != null && view != null) {
                        WidgetUtils.log("updateAppWidget called");
                        manager.updateAppWidget(thisWidget, view);
                    }
                }
                catch(Exception ex) {
                    WidgetUtils.log("Update Service failed to start: " + ex.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onDestroy()
        {
            WidgetUtils.log("UpdateJobIntentService onDestroy()");
            super.onDestroy();
        }
    }

    /**
     * Oreo-path receiver registered on appContext. While it is non-null, onUpdate does not
     * register a second one in the same process.
     */
    static BatteryInfoReceiver batteryInfoReceiver = null;

    private static void clearPreferences(Context context) {
        if(context != null) {
            SharedPreferences defaultSettings = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
            defaultSettings.edit().commit();
        }
    }

    /**
     * Runs when widget instances are removed. Only when none remain does it release the Oreo
     * receiver or stop the pre-Oreo service.
     */
    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetUtils.log("onDelete()");

        // Other widgets still show the battery: the last one's removal stops the updates.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidgetProvider.class)).length > 0)
            return;

        // Initiate the stopping of the service process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                WidgetUtils.log("onDeleted() For OS version Android Oreo and above");
                if (batteryInfoReceiver != null) {
                    // Unregistered on the same application context it was registered on, then
                    // cleared so that a later onUpdate registers it afresh.
                    appContext.unregisterReceiver(batteryInfoReceiver);
                    batteryInfoReceiver = null;
                }
            }	catch(Exception exc) {
                WidgetUtils.log("BatteryWidgetProvider.onDeleted Exception: " + exc.getLocalizedMessage());
            }
        }
        else {
            try {
                WidgetUtils.log("onDeleted() For OS version before Android Oreo");
                // Stop the update service
                Intent srvc = new Intent(context, UpdateService.class);
                // Stopping the service runs its onDestroy, which ends the worker thread and
                // unregisters the service's receiver.
                context.stopService(srvc);
            } catch (Exception exc) {
                WidgetUtils.log("BatteryWidgetProvider.onDeleted Exception: " + exc.getLocalizedMessage());
            }
        }
    }

    /**
     * Repeats the release steps of onDeleted. After a first release the null field skips the
     * unregister, and stopping a service that is not running does nothing.
     */
    @Override
    public void onDisabled (Context context) {
        super.onDisabled(context);
        WidgetUtils.log("onDisabled()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                WidgetUtils.log("onDeleted() For OS version Android Oreo and above");
                if (batteryInfoReceiver != null) {
                    appContext.unregisterReceiver(batteryInfoReceiver);
                    batteryInfoReceiver = null;
                }
            }	catch(Exception exc) {
                WidgetUtils.log("BatteryWidgetProvider.onDisabled Exception: " + exc.getLocalizedMessage());
            }
        }
        else {
            try {
                WidgetUtils.log("onDeleted() For OS version before Android Oreo");
                // Stop the update service
                Intent srvc = new Intent(context, UpdateService.class);
                context.stopService(srvc);
            } catch (Exception exc) {
                WidgetUtils.log("BatteryWidgetProvider.onDisabled Exception: " + exc.getLocalizedMessage());
            }
        }
    }

    /**
     * Saves the application context, so the Oreo branches have a context to register and
     * unregister on.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        appContext = context.getApplicationContext();
        WidgetUtils.setDebugEnabled(true);
        WidgetUtils.log("onEnabled()");
        clearPreferences(context);
    }

    /**
     * On Oreo and later this registers the runtime receiver once, which also delivers the current
     * sticky battery broadcast to it at once. It then queues a redraw right away, so the widget
     * shows the stored values immediately.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        WidgetUtils.setDebugEnabled(true);
        // Set again on every update because static fields are empty after the process restarts.
        appContext = context.getApplicationContext();
        WidgetUtils.log("onUpdate()");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WidgetUtils.log("For Android Oreo and above, use JobIntentService method");
            // Use the JobService launch approach
            if (batteryInfoReceiver == null) {
                WidgetUtils.log("instantiate BatteryInfoReceiver");
                batteryInfoReceiver = new BatteryInfoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                appContext.registerReceiver(batteryInfoReceiver, filter);
            }

            Intent work = new Intent(context, UpdateJobIntentService.class);
            UpdateJobIntentService.enqueueWork(context, work);
        }
        else
        {
            WidgetUtils.log("For OS version before Android Oreo, use startService method");
            // The service registers the BatteryInfoReceiver and refreshes the widget.
            Intent serviceIntent = new Intent(context, UpdateService.class);
            // A first start creates the service and its receiver; later starts only queue another
            // redraw.
            context.startService(serviceIntent);
        }
    }

    /**
     * Composes the widget bitmap from the theme named by currentTheme: a background chosen by
     * level band, a battery image chosen by plug type, then centred text. Any exception is
     * printed, and in that case the views get no new bitmap.
     */
    private static void updateRemoteViews(Context context, RemoteViews updateViews, Integer powerSource, Integer batteryLevel, Boolean isCharged) {

        WidgetUtils.log("UpdateRemoteViewForTheme, theme=" + currentTheme + ", PowerSource=" + powerSource.toString() + ", level=" + batteryLevel.toString());

        Bitmap batteryPic, backgroundPic;
        int x, y;
        int width, height;
        int textSize;
        DecimalFormat df = new DecimalFormat("0");

        Theme theme = WidgetUtils.loadTheme(context, BatteryWidgetProvider.currentTheme);
        WidgetUtils.TextSettings textSettings = theme.getTextSettings();

        // Battery Picture
        try {
            // The discharging image stays the choice for plug value 0, for -1 and for any value
            // not matched below.
            batteryPic = theme.getDischargingImage();

            switch(powerSource) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    batteryPic = theme.getAcChargingImage();
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    batteryPic = theme.getUsbChargingImage();
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    batteryPic = theme.getWirelessChargingImage();
                    break;
            }

            // Background Picture
            if((batteryLevel >= 0) && (batteryLevel <= 20))
                backgroundPic = theme.getBatteryLevel1();
            else if((batteryLevel > 20) && (batteryLevel <= 40))
                backgroundPic = theme.getBatteryLevel2();
            else if((batteryLevel > 40) && (batteryLevel <= 60))
                backgroundPic = theme.getBatteryLevel3();
            else if((batteryLevel > 60) && (batteryLevel <= 80))
                backgroundPic = theme.getBatteryLevel4();
            else
                backgroundPic = theme.getBatteryLevel5();

            // The bands are 0–20, 21–40, 41–60 and 61–80; everything else, including values above
            // 80 and negatives such as -1, uses the fifth image. For example, 45 picks the third.
            // The size of the chosen background sets the canvas size.
            width = backgroundPic.getWidth();
            height = backgroundPic.getHeight();

            // Drawing happens on a new ARGB bitmap, so the theme's bitmaps are left as they are.
            // The battery image is drawn after the background so it sits on top.
            Bitmap workingBitmap = Bitmap.createBitmap(backgroundPic.getWidth(), backgroundPic.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(workingBitmap);
            canvas.drawBitmap(backgroundPic, 0, 0, null);
            canvas.drawBitmap(batteryPic, 0, 0, null);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // parseColor throws on a colour string it does not recognise, and that ends in the
            // catch below.
            paint.setColor(Color.parseColor(textSettings.textColor));
            paint.setTextAlign(Paint.Align.CENTER);

            // Offsets are percentages of the bitmap size: width 200 with xOffset 10 gives x = 20,
            // which moves the text centre from 100 to 120.
            x = (width * textSettings.xOffset) / 100;
            y = (height * textSettings.yOffset) / 100;

            // A full battery shows the word instead of a number, whatever the level.
            if(isCharged) {
                textSize = (height * textSettings.textSizeCharged) / 100;
                paint.setTextSize(textSize);
                canvas.drawText("Charged", (width / 2) + x, (height / 2) + (textSize / 2) + y, paint);
            }
            else {
                // Text size is a percentage of the height. With height 200 and 25 the text is 50
                // px and its baseline sits at 100 + 25 + y, which roughly centres it vertically.
                textSize = (height * textSettings.textSizePercent) / 100;
                paint.setTextSize(textSize);
                // DecimalFormat with pattern 0 prints the whole-number level without decimals, for
                // example 95%.
                canvas.drawText(df.format(batteryLevel) + "%", (width / 2) + x, (height / 2) + (textSize / 2) + y, paint);
            }

            // Only the battery image view changes; the rest of the layout stays as inflated.
            updateViews.setImageViewBitmap(R.id.imageViewBattery, workingBitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static counterpart of UpdateService.buildUpdate for the job service. It reads the
     * preferences and makes the same scale, plug and full-flag choices.
     */
    private static RemoteViews buildRemoteViews(Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
        int currentLevel = 0;
        int chargingStatus = -1;
        Boolean isFullyCharged = false;

        // Retrieve information from the pref file
        SharedPreferences settings = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
        if(settings != null) {
            currentLevel = settings.getInt(LEVEL_KEY, 0);
            int scale = settings.getInt("KEY_SCALE", 100);
            if(scale != 100) {
                if(scale <= 0)
                    scale = 100;
                // Same truncating conversion as buildUpdate: level 3 of scale 4 gives 300 / 4 =
                // 75.
                currentLevel = currentLevel * 100 / scale;
            }
            chargingStatus = settings.getInt(POWER_SOURCE_KEY, -1);
            isFullyCharged = settings.getBoolean(FULL_STATUS_KEY, false);
            // Setting the static currentTheme here is how updateRemoteViews learns which theme to
            // load.
            currentTheme = settings.getString(THEME_KEY, defaultTheme);
            WidgetUtils.log("buildUpdate: theme=" + currentTheme);
        }

        updateRemoteViews(context, views, chargingStatus, currentLevel, isFullyCharged);

        try {
            // Open the battery details when the widget is tapped
            Intent intent = new Intent(context, BatteryDetailActivity.class);
            // Gives the same shared pending intent as buildUpdate, so both paths open the detail
            // screen on a tap.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.imageViewBattery, pending);
        }
        catch(Exception ex) {
            WidgetUtils.log("Error Settings Intents: " + ex.getLocalizedMessage());
        }
        return views;
    }
}
