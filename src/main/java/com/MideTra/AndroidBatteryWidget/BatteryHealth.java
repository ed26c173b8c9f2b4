/*
 * Shows live battery readings and a themed battery icon. A background thread wakes about once per
 * second, registers a receiver for the battery-changed broadcast, and posts a refresh to the main
 * thread. The receiver turns the broadcast extras into label strings and picks the base and
 * overlay bitmaps from the loaded theme. refreshDisplay then copies those fields into the views
 * and draws the icon. The two steps share state only through these fields, and both run on the
 * main thread.
 */
package com.MideTra.AndroidBatteryWidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

public class BatteryHealth extends Activity
{
	/**
	 * Used both as the starting value of theme and as the fallback when the preferences hold no
	 * theme key.
	 */
	private static   String  defaultTheme       = "Android"; //Default theme
	private          Theme   iconSet;
	/**
	 * These views are looked up in onCreate and must exist before the first refresh runs.
	 */
	TextView batteryLevelText, voltageText, temperatureText, chargingStatusText, powerSourceText, healthText;
	ImageView batteryImage;
	private String levelLabel          = "Battery Level : ";
	private String voltageLabel        = "Voltage : ";
	private String temperatureLabel    = " Temperature : ";
	private String chargingStatusLabel = "Charging Status : ";
	private String powerSourceLabel    = "Power Source : ";
	private String healthLabel         = "Health : ";
	private String  batteryPercent  = "";
	private String  theme           = defaultTheme;
	private Bitmap  baseBitmap;
	private Bitmap  overlayBitmap;
	/**
	 * Stays null until the first broadcast arrives, and each broadcast sets it again.
	 */
	private Boolean charged;
	/**
	 * This is volatile because onDestroy clears it on the main thread while the update thread
	 * reads it.
	 */
	private volatile boolean running = true;
	private Handler handler         = new Handler ();
	/**
	 * The runnable is posted through handler, so refreshDisplay runs on the thread that created
	 * this activity, which is the main thread.
	 */
	private Runnable updateRunnable = new Runnable ()
	{
		@Override
		public void run ()
		{
			refreshDisplay ();
		}
	};
	/**
	 * Each pass registers a fresh one-shot receiver and queues one refresh, so the screen shows
	 * data from earlier broadcasts.
	 */
	private Thread updateThread = new Thread ()
	{

		@Override
		public void run ()
		{
			//we wanna refresh data every 1 second
			do
			{
				registerBatteryReceiver ();
				handler.post (updateRunnable);
				try
				{
					// If the sleep is interrupted, the loop still checks running and goes on.
					sleep (1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace ();
				}
			} while (running);
		}
	};

	private void startUpdates ()
	{
		// A Thread can be started only once, so startUpdates must be called a single time, which
		// onCreate does.
		updateThread.start ();
	}

	private void refreshDisplay ()
	{
		// The labels are set before the drawing, so the text still updates when the bitmap step
		// fails.
		batteryLevelText.setText (levelLabel);
		chargingStatusText.setText (chargingStatusLabel);
		powerSourceText.setText (powerSourceLabel);
		healthText.setText (healthLabel);
		voltageText.setText (voltageLabel);
		temperatureText.setText (temperatureLabel);

		try
		{
			// The base bitmap is drawn first, then the overlay on top, onto a fresh ARGB copy, so
			// the theme bitmaps themselves are never drawn on. Before the first broadcast,
			// baseBitmap and charged are still null, so this block throws and the error is only
			// logged.
			Bitmap bmpTmp = Bitmap.createBitmap (baseBitmap.getWidth (), baseBitmap.getHeight (), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas (bmpTmp);
			canvas.drawBitmap (baseBitmap, 0, 0, null);
			canvas.drawBitmap (overlayBitmap, 0, 0, null);

			Paint paint = new Paint ();
			paint.setAntiAlias (true);
			paint.setTypeface (Typeface.DEFAULT_BOLD);
			paint.setTextAlign (Paint.Align.CENTER);
			WidgetUtils.TextSettings textSettings = iconSet.getTextSettings ();
			paint.setColor (Color.parseColor (textSettings.textColor));
			// The offsets are percentages of the bitmap size. For example, a width of 200 with
			// xOffset 10 moves the text 20 pixels right of center.
			int xPos = ((baseBitmap.getWidth () * textSettings.xOffset) / 100);
			int yPos = ((baseBitmap.getHeight () * textSettings.yOffset) / 100);
			String displayText = null;
			int textSize;

			if (charged)
			{
				// The text size is a percentage of the bitmap height. For example, a height of 200
				// with textSizeCharged 25 gives 50 pixels.
				textSize = (baseBitmap.getHeight () * textSettings.textSizeCharged) / 100;
				paint.setTextSize (textSize);
				displayText = "Charged";
			}
			else
			{
				textSize = (baseBitmap.getHeight () * textSettings.textSizePercent) / 100;
				paint.setTextSize (textSize);
				displayText = batteryPercent;
			}

			// drawText takes the y of the baseline, so adding half the text size moves the text's
			// middle roughly to the center. For example, a height of 200 and a size of 60 give y =
			// 130 + yPos.
			canvas.drawText (displayText, (baseBitmap.getWidth () / 2) + xPos,
					(baseBitmap.getHeight () / 2) + (textSize / 2) + yPos,
					paint
					);

			batteryImage.setImageBitmap (bmpTmp);
		}
		catch (Exception e)
		{
			WidgetUtils.log ("DrawableToBitmap Failed: " + e.getLocalizedMessage ());
		}
	}

	private void registerBatteryReceiver ()
	{
		// Battery-changed is a sticky broadcast, so registering delivers the last known state at
		// once.
		registerReceiver (
				new BroadcastReceiver ()
				{
					@Override
					public void onReceive (Context context, Intent intent)
					{
						try
						{
							// The receiver unregisters itself on its first delivery, so each
							// registration produces exactly one reading.
							context.unregisterReceiver (this);
						}
						catch (Exception e)
						{
							WidgetUtils.log ("BatteryHealth.batteryLevelUpdate, exception: " + e.getLocalizedMessage ());
						}

						int rawlevel = intent.getIntExtra ("level", -1);
						int scale    = intent.getIntExtra ("scale", -1);
						//Do we have the battery health
						int health    = intent.getIntExtra (BatteryManager.EXTRA_HEALTH, -1);

						// There is no default case, so a health value not listed here leaves the
						// previous healthLabel in place.
						switch (health)
						{
							case BatteryManager.BATTERY_HEALTH_COLD:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Cold";
								break;
							case BatteryManager.BATTERY_HEALTH_DEAD:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Dead";
								break;
							case BatteryManager.BATTERY_HEALTH_GOOD:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Good";
								break;
							case BatteryManager.BATTERY_HEALTH_OVERHEAT:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Over Heat";
								break;
							case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Over Voltage";
								break;
							case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Unspecified Failure";
								break;
							case BatteryManager.BATTERY_HEALTH_UNKNOWN:
								healthLabel = getResources ().getString (R.string.battery_health) + " : Unknown";
								break;
						}

						int level = -1;

						// The level is only computed when both extras are present and the scale is
						// positive, which avoids dividing by zero. For example, a rawlevel of 45
						// on a scale of 50 gives 90.
						if (rawlevel >= 0 && scale > 0)
						{
							level = (rawlevel * 100) / scale;
						}

						// A level of -1 fails every range check and falls through to the fifth
						// image, so missing data shows the top level icon next to "-1%".
						if (level >= 0 && level <= 20)
						{
							baseBitmap = iconSet.getBatteryLevel1 ();
						}
						else if (level > 20 && level <= 40)
						{
							baseBitmap = iconSet.getBatteryLevel2 ();
						}
						else if (level > 40 && level <= 60)
						{
							baseBitmap = iconSet.getBatteryLevel3 ();
						}
						else if (level > 60 && level <= 80)
						{
							baseBitmap = iconSet.getBatteryLevel4 ();
						}
						else
						{
							baseBitmap = iconSet.getBatteryLevel5 ();
						}

						//set here the percentage
						batteryPercent = Integer.toString (level) + "%";
						levelLabel = getResources ().getString (R.string.current_battery_level) + " : " + Integer.toString (level) + "%";
						//Do we have the voltage?
						double voltage = intent.getIntExtra (BatteryManager.EXTRA_VOLTAGE, -1);
						// The voltage extra is in millivolts, so 4200 becomes 4.2 V. If the extra
						// is missing, the -1 shows as a small negative value.
						voltageLabel = getResources ().getString (R.string.voltage) + " : " + WidgetUtils.formatDecimal (voltage / 1000.000, 2) + " V";

						//Do we have the temperature
						double temperature        = intent.getIntExtra (BatteryManager.EXTRA_TEMPERATURE, -1);
						// The temperature extra is in tenths of a degree Celsius. For example, 305
						// becomes 30.5°C, which is then converted for the Fahrenheit part.
						double fahrenTemperature  = WidgetUtils.celsiusToFahrenheit (temperature / 10);
						double celsiusTemperature = temperature / 10;
						temperatureLabel = getResources ().getString (R.string.temperature) + " : " + WidgetUtils.formatDecimal (celsiusTemperature, 1) + "\u00B0C/" + WidgetUtils.formatDecimal (
								fahrenTemperature,
								1
						                                                                                                                                               ) + "\u00B0F";

						int status = intent.getIntExtra (BatteryManager.EXTRA_STATUS, -1);
						// charged is reset on every broadcast, so it is true only while the status
						// is full.
						charged = false;
						boolean isCharging =
								status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
						int chargePlug = intent.getIntExtra (BatteryManager.EXTRA_PLUGGED, -1);

						if (isCharging)
						{
							if (status == BatteryManager.BATTERY_STATUS_FULL)
							{
								charged = true;
								chargingStatusLabel = getResources ().getString (R.string.charging_status) + " : Charged";
							}
							else
							{
								chargingStatusLabel = getResources ().getString (R.string.charging_status) + " : Charging";
							}

							// This default stays when the plug type matches no case. In that case
							// overlayBitmap also keeps its earlier value.
							powerSourceLabel = getResources ().getString (R.string.power_src) + " : Unknown";

							switch (chargePlug)
							{
								case BatteryManager.BATTERY_PLUGGED_AC:
									powerSourceLabel = getResources ().getString (R.string.power_src) + " : AC";
									overlayBitmap = iconSet.getAcChargingImage ();
									break;
								case BatteryManager.BATTERY_PLUGGED_USB:
									powerSourceLabel = getResources ().getString (R.string.power_src) + " : USB";
									overlayBitmap = iconSet.getUsbChargingImage ();
									break;
								case BatteryManager.BATTERY_PLUGGED_WIRELESS:
									powerSourceLabel = getResources ().getString (R.string.power_src) + " : Wireless";
									overlayBitmap = iconSet.getWirelessChargingImage ();
									break;
							}
						}
						else
						{
							chargingStatusLabel = getResources ().getString (R.string.charging_status) + " : Discharging";
							powerSourceLabel = getResources ().getString (R.string.power_src) + " : -";
							// While discharging, the power source shows "-" and the overlay
							// becomes the theme's discharging image.
							overlayBitmap = iconSet.getDischargingImage ();
						}
					}
				}, new IntentFilter (Intent.ACTION_BATTERY_CHANGED)

		              );
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.battery_health);

		//get all views
		batteryLevelText = (TextView) findViewById (R.id.textViewBatteryLevelValue);
		voltageText = (TextView) findViewById (R.id.textViewVoltageValue);
		temperatureText = (TextView) findViewById (R.id.textViewTemperatureValue);
		powerSourceText = (TextView) findViewById (R.id.textViewPowerSourceValue);
		chargingStatusText = (TextView) findViewById (R.id.textViewChargingStatusValue);
		healthText = (TextView) findViewById (R.id.textViewHealthValue);

		batteryImage = (ImageView) findViewById (R.id.imageViewBatteryStatus);

		// Without a saved theme key, the default "Android" theme is used.
		SharedPreferences prefs = getSharedPreferences (BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);

		// With no saved theme key, the default "Android" theme is used.
		if (prefs != null)
		{
			theme = prefs.getString (BatteryWidgetProvider.THEME_KEY, defaultTheme);
		}

		// The theme must be loaded before startUpdates, because the receiver and refreshDisplay
		// both read iconSet.
		iconSet = WidgetUtils.loadTheme (this, theme);

		startUpdates ();
	}

	@Override
	protected void onDestroy ()
	{
		// Clearing the flag lets the update thread leave its loop after its current sleep, within
		// about one second.
		running = false;
		super.onDestroy ();
	}
}
