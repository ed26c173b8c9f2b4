/*
 * Shows a battery detail screen whose handlers each open another screen and then close this one.
 * Each handler launches a new task with an Intent action string. The screen finishes itself at
 * once unless it is the root of its task.
 */
package com.MideTra.AndroidBatteryWidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class BatteryDetailActivity extends Activity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.battery_details);

		/*
		 * Only keep this activity open when it is the root of its task.
		 */
		if (!isTaskRoot ())
		{
			finish ();
		}
	}

	public void onClose (View view)
	{
		finish ();
	}

	public void onBatteryHealth (View view)
	{
		Intent intent = new Intent ("com.MideTra.AndroidBatteryWidget.BatteryHealth");

		// The new-task flag puts the target in its own task, separate from this one.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity (intent);
		// Finishing after the launch means the detail screen does not stay behind the opened
		// screen.
		this.finish ();
	}

	public void onBatteryUsage (View view)
	{
		// This is the system settings action for the power usage summary, not a screen of this
		// app.
		Intent intent = new Intent ("android.intent.action.POWER_USAGE_SUMMARY");

		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity (intent);
		this.finish ();
	}

	public void onTheme (View view)
	{
		Intent intent = new Intent ("com.MideTra.AndroidBatteryWidget.Themes");

		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity (intent);
		this.finish ();
	}

	public void onInfo (View view)
	{
		Intent intent = new Intent ("com.MideTra.AndroidBatteryWidget.Info");

		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity (intent);
		this.finish ();
	}
}
