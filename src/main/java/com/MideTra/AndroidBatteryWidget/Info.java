/*
 * Shows the info screen, and from its two click handlers opens either a store listing or a web
 * page in whatever app handles ACTION_VIEW.
 */
package com.MideTra.AndroidBatteryWidget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class Info extends FragmentActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}

	public void onRateIt(View target) {
		Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.MideTra.AndroidBatteryWidget");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		// If no installed app handles the view intent, startActivity throws
		// ActivityNotFoundException to the caller.
		startActivity(marketIntent);
	}

	public void onVisitSite(View target) {
		Uri marketUri = Uri.parse("http://widget-maker.example/?page_id=339");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(marketIntent);
	}
}
