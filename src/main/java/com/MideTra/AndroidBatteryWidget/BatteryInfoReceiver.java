/*
 * Keeps a stored copy of the battery reading in the widget's shared preferences and asks for a
 * widget redraw only when that copy changes. onReceive takes level, status and plug state straight
 * from a battery-changed broadcast. For power connect and disconnect it takes them from the sticky
 * battery broadcast that readBatteryInfo fetches. It compares the three values with the stored
 * ones and, on any difference, writes them with the scale and a full flag in one commit. It then
 * hands the redraw to the job service on Oreo and later, or to the started update service before
 * Oreo.
 */
package com.MideTra.AndroidBatteryWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Registered at run time by BatteryWidgetProvider and by its UpdateService for battery-changed,
 * power-connected and power-disconnected broadcasts. The class has no fields, so everything
 * remembered between broadcasts lives in shared preferences.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    /**
     * Plain holder for one battery reading; -1 in level, status and plug means no context or no
     * battery intent was available.
     */
    private class BatteryInfo {
        /**
         * Raw charge in the units of scale, not yet a percentage.
         */
        public int level;
        /**
         * One of the BatteryManager.BATTERY_STATUS_* values.
         */
        public int chargingStatus;
        /**
         * The EXTRA_PLUGGED value: 0 when running on battery, otherwise the BATTERY_PLUGGED_*
         * constant of the charger.
         */
        public int powerSource;
        /**
         * Maximum of level. It stays 0 when no reading is taken, and the widget treats a stored
         * scale of 0 or less as 100.
         */
        public int scale;
    }

    /**
     * Fetches the current sticky battery broadcast without keeping a receiver registered and
     * copies its extras. On a null context or a missing broadcast it returns the -1 markers. If an
     * exception is thrown midway, the fields not yet set keep their default of 0.
     */
    private BatteryInfo readBatteryInfo(Context context) {
        BatteryInfo batteryInfo = new BatteryInfo();
        try {
            Intent batteryIntent = null;
            if (context == null) {
                WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo: context is null");
                batteryInfo.level = -1;
                batteryInfo.powerSource = -1;
                batteryInfo.chargingStatus  = -1;
                return batteryInfo;
            }

            // Passing a null receiver returns the last sticky battery-changed intent without
            // registering anything, which is also allowed from inside a receiver's restricted
            // context.
            batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryIntent != null) {

                batteryInfo.level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                batteryInfo.chargingStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // These defaults differ from the null-intent path: a missing plug extra reads as 0
                // (on battery), a missing status as unknown and a missing scale as 100.
                batteryInfo.powerSource = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                batteryInfo.scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo: level=" + String.valueOf(batteryInfo.level));
                WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo: chargingStatus=" + String.valueOf(batteryInfo.chargingStatus));
                WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo: powerSource=" + String.valueOf(batteryInfo.powerSource));
            }
            else {
                // Fail to receive intent
                batteryInfo.level = -1;
                // Same markers as the null-context case; scale is left at 0.
                batteryInfo.powerSource = -1;
                batteryInfo.chargingStatus = -1;

                WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo #1: batteryIntent is null");
            }
        }
        catch (Exception e) {
            WidgetUtils.log("BatteryInfoReceiver.getCurrentBatteryInfo Exception: " + e.getLocalizedMessage());
        }
        return batteryInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action makes the equals calls below throw, and the outer catch then only
            // logs.
            String action = intent.getAction();
            WidgetUtils.log("BatteryInfoReceiver onReceive: action=" + action);

            // Initiate update process accordingly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Oreo and later restrict starting a background service from here, so this branch
                // triggers the redraw through the job service instead.
                WidgetUtils.log("BatteryInfoReceiver onReceive() For Android Oreo and above");
                if (action.equals(Intent.ACTION_BATTERY_CHANGED) ||
                        action.equals(Intent.ACTION_POWER_CONNECTED) ||
                        action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

                    // Battery values are kept in the same preferences file that the widget reads
                    // when it redraws.
                    SharedPreferences settings = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
                    if (settings == null)
                        return;

                    // Read the previously stored status
                    int prevLevel = settings.getInt(BatteryWidgetProvider.LEVEL_KEY, -1);
                    WidgetUtils.log("prevLevel=" + String.valueOf(prevLevel));

                    // Defaults of -1 make the first broadcast after install count as a change,
                    // because any real level of 0 or more differs from -1.
                    int prevChargingStatus = settings.getInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, -1);
                    int prevPowerSource = settings.getInt(BatteryWidgetProvider.POWER_SOURCE_KEY, -1);
                    int currentLevel, currentChargingStatus, currentPowerSource;

                    // On the battery-changed branch this stays a blank holder; its scale is read
                    // only for the power connect and disconnect actions.
                    BatteryInfo newBatteryInfo = new BatteryInfo();

                    // A battery-changed intent already carries the reading. The power connect and
                    // disconnect intents do not, so those take it from the sticky broadcast.
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // Get data from the passed in intent.
                        currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        currentChargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        currentPowerSource = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    }
                    else {
                        // Get data from reading the battery status
                        newBatteryInfo = readBatteryInfo(context);
                        currentLevel = newBatteryInfo.level;
                        currentChargingStatus = newBatteryInfo.chargingStatus;
                        currentPowerSource = newBatteryInfo.powerSource;
                    }

                    WidgetUtils.log("currentLevel=" + String.valueOf(currentLevel));
                    WidgetUtils.log("currentChargingStatus=" + String.valueOf(currentChargingStatus));
                    WidgetUtils.log("currentPowerSource=" + String.valueOf(currentPowerSource));

                    // update needed?
                    if ((prevLevel != currentLevel)
                            || (prevChargingStatus != currentChargingStatus)
                            || (prevPowerSource != currentPowerSource)) {
                        // A difference in any one of the three fields rewrites all of them.
                        WidgetUtils.log("BatteryInfoReceiver.onReceive: update required.");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(BatteryWidgetProvider.LEVEL_KEY, currentLevel);
                        editor.putInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, currentChargingStatus);
                        editor.putInt(BatteryWidgetProvider.POWER_SOURCE_KEY, currentPowerSource);
                        // The scale comes from the same intent as the level: power connect and
                        // disconnect intents have no scale extra, so the sticky reading gives it. The
                        // widget later turns level 150 with scale 200 into 75%.
                        editor.putInt("KEY_SCALE", action.equals(Intent.ACTION_BATTERY_CHANGED) ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100) : newBatteryInfo.scale);
                        // The full flag makes the widget draw the word Charged instead of the
                        // percentage; any other status clears it.
                        if(currentChargingStatus == BatteryManager.BATTERY_STATUS_FULL) {
                            editor.putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, true);
                        }
                        else {
                            editor.putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, false);
                        }
                        // commit writes synchronously, so the new values are stored before the
                        // redraw is queued and read back.
                        editor.commit();

                        // Update widget with the new information
                        Intent serviceIntent = new Intent(context, BatteryWidgetProvider.UpdateService.class);
                        // enqueueWork always targets UpdateJobIntentService. serviceIntent is only
                        // passed along as the work item, and onHandleWork does not look at it.
                        BatteryWidgetProvider.UpdateJobIntentService.enqueueWork(context, serviceIntent);
                        return;
                    } else {
                        // Example: stored 57, 2, 1 against a new broadcast of 57, 2, 1 (sent for a
                        // voltage or temperature change) leaves both the file and the widget
                        // untouched.
                        WidgetUtils.log("BatteryInfoReceiver.onReceive: no update required.");
                    }
                }
            }
            else {
                // Before Oreo the steps mirror the branch above, except that the redraw starts
                // UpdateService directly.
                WidgetUtils.log("onReceive() for OS version before Android Oreo");
                if (action.equals(Intent.ACTION_BATTERY_CHANGED) ||
                        action.equals(Intent.ACTION_POWER_CONNECTED) ||
                        action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

                    SharedPreferences settings = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
                    if (settings == null)
                        return;

                    // Read the previously stored status
                    int prevLevel = settings.getInt(BatteryWidgetProvider.LEVEL_KEY, -1);
                    WidgetUtils.log("prevLevel=" + String.valueOf(prevLevel));

                    int prevChargingStatus = settings.getInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, -1);
                    int prevPowerSource = settings.getInt(BatteryWidgetProvider.POWER_SOURCE_KEY, -1);
                    int currentLevel, currentChargingStatus, currentPowerSource;

                    BatteryInfo newBatteryInfo = new BatteryInfo();

                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // Get data from the passed in intent.
                        currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        currentChargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        currentPowerSource = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    }
                    else {
                        // Get data from reading the battery status
                        newBatteryInfo = readBatteryInfo(context);
                        currentLevel = newBatteryInfo.level;
                        currentChargingStatus = newBatteryInfo.chargingStatus;
                        currentPowerSource = newBatteryInfo.powerSource;
                    }

                    WidgetUtils.log("currentLevel=" + String.valueOf(currentLevel));
                    WidgetUtils.log("currentChargingStatus=" + String.valueOf(currentChargingStatus));
                    WidgetUtils.log("currentPowerSource=" + String.valueOf(currentPowerSource));

                    // update needed?
                    if ((prevLevel != currentLevel)
                            || (prevChargingStatus != currentChargingStatus)
                            || (prevPowerSource != currentPowerSource)) {
                        WidgetUtils.log("BatteryInfoReceiver.onReceive: update required.");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(BatteryWidgetProvider.LEVEL_KEY, currentLevel);
                        editor.putInt(BatteryWidgetProvider.CHARGING_STATUS_KEY, currentChargingStatus);
                        editor.putInt(BatteryWidgetProvider.POWER_SOURCE_KEY, currentPowerSource);
                        editor.putInt("KEY_SCALE", action.equals(Intent.ACTION_BATTERY_CHANGED) ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100) : newBatteryInfo.scale);
                        if(currentChargingStatus == BatteryManager.BATTERY_STATUS_FULL) {
                            editor.putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, true);
                        }
                        else {
                            editor.putBoolean(BatteryWidgetProvider.FULL_STATUS_KEY, false);
                        }
                        editor.commit();

                        // Update widget with the new information
                        Intent serviceIntent = new Intent(context, BatteryWidgetProvider.UpdateService.class);
                        // If UpdateService is already running, starting it again only delivers
                        // another onStartCommand, which queues one more redraw on its handler
                        // thread.
                        context.startService(serviceIntent);
                        return;
                    }
                    else {
                        WidgetUtils.log("BatteryInfoReceiver.onReceive: no update required.");
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception ends this broadcast with only a log entry, so no redraw is requested
            // for it.
            WidgetUtils.log("BatteryInfoReceiver.onReceive Exception: " + e.getLocalizedMessage());
        }
    }
}
