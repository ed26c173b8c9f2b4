/*
 * Lists the built-in theme and the theme packages found through a custom intent, lets the user
 * pick one, and saves the choice for the widget. onCreate reads the saved theme name and starts a
 * ThemeLoadTask. Its background step builds ThemeInfo entries, with loadInstalledThemes appending
 * the packages; its UI step installs a ThemeAdapter and the click listener. A click moves the
 * selected flag, stores the theme name and package in the widget preferences and asks the widget
 * update service to redraw. The list, adapter and list view are static and are replaced on each
 * task run; the refresh action and a successful return from the store browser start new runs.
 */
package com.MideTra.AndroidBatteryWidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Themes extends FragmentActivity {

    /**
     * Static, so it outlives this activity instance. -1 means no row has been chosen yet;
     * showThemes resets it to 0 when it is -1 or past the end of a reloaded list, e.g. 3 with only
     * 2 themes.
     */
    public static int selectedPosition = -1;
    /**
     * Each ThemeLoadTask run assigns a new list here on the background thread, and showThemes
     * wraps it in a new adapter; the click handler reads both.
     */
    static List<ThemeInfo> themes;
    static ThemeAdapter themeAdapter;
    static ListView themeList;
    private Context context = this;
    /**
     * Static fields are initialized before instance fields, so this starts as the default name.
     * onCreate replaces it with the saved name, and each click replaces it with the chosen one.
     */
    private String selectedTheme = defaultThemeName;
    /**
     * Holds the store URL used by the rate actions. loadInstalledThemes sets it when the saved
     * theme is found, and each click sets it too; a click on the built-in theme gives null.
     */
    private String selectedThemeUrl = "";
    private static String defaultThemeName = "Android";
    /**
     * Maps theme name to package name. Only loadInstalledThemes fills it and it is never cleared,
     * so the built-in theme has no entry and a repeated name keeps the last package found.
     */
    private Map<String, String> themePackages;
    private MenuItem rateMenuItem;
    /**
     * onActivityResult reloads the list only for this code with RESULT_OK.
     */
    private static int themeRequestCode = 1;

    private String getPackageForTheme(String themeName) {
        return themePackages.get(themeName);
    }

    /**
     * Raw AsyncTask, so the overridden callbacks take Object arrays and forward them with casts to
     * typed helpers. doInBackground runs buildThemeList off the UI thread, and onPostExecute runs
     * showThemes on it.
     */
    private class ThemeLoadTask extends AsyncTask {

        protected String buildThemeList(Void... params) {

            // Add the default theme
            ThemeInfo defaultTheme = new ThemeInfo();
            defaultTheme.setThemeName(defaultThemeName);
            // Only this check can select the built-in theme at load time; installed themes are
            // matched in loadInstalledThemes.
            if (selectedTheme.equals(defaultThemeName)) {
                defaultTheme.setSelected(true);
            }
            // Pixel sizes truncated from float; every image in the list is scaled to them with
            // filtering, so all rows share one image size.
            int standardWidth = (int) getResources().getDimension(R.dimen.standard_image_width);
            int standardHeight = (int) getResources().getDimension(R.dimen.standard_image_height);
            defaultTheme.setBatteryLevel1(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_00_20)), standardWidth,standardHeight,true));
            defaultTheme.setBatteryLevel2(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_21_40)), standardWidth,standardHeight,true));
            defaultTheme.setBatteryLevel3(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_41_60)), standardWidth,standardHeight,true));
            defaultTheme.setBatteryLevel4(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_61_80)), standardWidth,standardHeight,true));
            defaultTheme.setBatteryLevel5(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_81_100)), standardWidth,standardHeight,true));
            defaultTheme.setChargingImage(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(getResources().getDrawable(R.drawable.battery_charging)), standardWidth,standardHeight,true));
            themes = new ArrayList<>();
            themes.add(defaultTheme);

            // Appends after the default, so the built-in theme is always at position 0; this also
            // runs on the background thread.
            loadInstalledThemes();
            return "";
        }

        protected void showThemes(String result) {

            setProgressBarIndeterminateVisibility(false);

            themeAdapter = new ThemeAdapter(context, themes);
            themeList.setAdapter(themeAdapter);
            themeList.setClickable(true);

            if (selectedPosition == -1 || selectedPosition >= themes.size()) {
                selectedPosition = 0;
            }

            // rateMenuItem is null until onCreateOptionsMenu runs, which may happen after this.
            // The built-in theme hides the item because it has no store URL.
            if (selectedTheme.equals(defaultThemeName)) {
                if (rateMenuItem != null) {
                    rateMenuItem.setVisible(false);
                }
            }
            else {
                if (rateMenuItem != null) {
                    rateMenuItem.setVisible(true);
                }
            }

            themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView< ?> parent, final View view, int position, long id) {

                    Toast.makeText(context, getResources().getString(R.string.theme_changed) + " " + themes.get(position).getThemeName(), Toast.LENGTH_LONG).show();

                    // Clears the flag on every entry so the clicked one is the only one marked.
                    for (int i=0;i<themes.size();i++) {
                        themes.get(i).setSelected(false);
                    }

                    // getChildAt counts only the rows now on screen and returns null past them.
                    // Those backgrounds are reset directly here; rows off screen get theirs from
                    // the flag when ThemeAdapter redraws them.
                    for (int i=0;i<themeList.getCount();i++) {
                        View v = themeList.getChildAt(i);
                        if (v != null) {
                            themeAdapter.getTheme(i).setSelected(false);
                            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_transparent));
                        }
                    }

                    // This local shadows the field of the same name, which is why the field is
                    // written through Themes.this below.
                    final ThemeInfo selectedTheme = themeAdapter.getTheme(position);
                    selectedPosition = position;
                    themes.get(position).setSelected(true);
                    selectedThemeUrl = themes.get(position).getStoreUrl();
                    if (selectedTheme.getThemeName().equals(defaultThemeName)) {
                        rateMenuItem.setVisible(false);
                    }
                    else {
                        rateMenuItem.setVisible(true);
                    }
                    // Marks the clicked row at once, without waiting for the adapter to redraw it.
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.box));

                    // save the selection in preferences
                    SharedPreferences prefs = context.getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(BatteryWidgetProvider.THEME_KEY, selectedTheme.getThemeName());
                    Themes.this.selectedTheme = selectedTheme.getThemeName();
                    // For the built-in theme this is null, and putString with null removes the key
                    // instead of storing a value.
                    editor.putString(BatteryWidgetProvider.THEME_PACKAGE_KEY, getPackageForTheme(selectedTheme.getThemeName()));
                    // commit writes synchronously, so the new values are stored before the update
                    // below is requested.
                    editor.commit();

                    // From Android 8.0, background service starts are restricted, so the work is
                    // enqueued through the job intent service there; earlier versions start the
                    // service directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WidgetUtils.log("setOnItemClickListener() for Android Oreo and above");
                        Intent serviceIntent = new Intent(context, BatteryWidgetProvider.UpdateService.class);
                        BatteryWidgetProvider.UpdateJobIntentService.enqueueWork(context,serviceIntent);
                    }
                    else {
                        WidgetUtils.log("setOnItemClickListener() for OS version before Android Oreo");
                        Intent serviceIntent = new Intent(context, BatteryWidgetProvider.UpdateService.class);
                        context.startService(serviceIntent);
                    }
                }
            });

        }

        protected void reportProgress(String... progress) {
            super.onProgressUpdate(progress);
            // This is currently not used.
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every execute call here passes a Void array.
            return buildThemeList((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showThemes((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((String[]) values);
        }
    }

    /**
     * Runs on the background thread from buildThemeList. For each activity answering the theme
     * action, it reads theme_name and six drawables by name from that package's resources, scales
     * the drawables and appends a ThemeInfo.
     */
    private void loadInstalledThemes() {

        // Get a list of packages that support widget augmentation ("plugins")
        PackageManager pm = getPackageManager();
        Intent themeIntent = new Intent("com.MideTra.AndroidBatteryWidget.ABW_THEME");
        List<ResolveInfo> packages = pm.queryIntentActivities(themeIntent, 0);

        // An empty result skips the loop, and the list then holds only the built-in theme.
        if (packages.size() > 0) {
            // load the theme in each package
            int standardWidth = (int) getResources().getDimension(R.dimen.standard_image_width);
            int standardHeight = (int) getResources().getDimension(R.dimen.standard_image_height);
            for (int i=0;i<packages.size();i++) {
                ResolveInfo pkg = packages.get(i);
                try {
                    Resources themeResources = pm.getResourcesForApplication(pkg.activityInfo.packageName);
                    ThemeInfo newTheme = new ThemeInfo();
                    // getIdentifier returns 0 for a missing resource, and the lookup by 0 throws
                    // Resources.NotFoundException; the catch below handles this by skipping the
                    // package.
                    String themeName = themeResources.getString(themeResources.getIdentifier("theme_name","string", pkg.activityInfo.packageName));
                    newTheme.setThemeName(themeName);
                    if (themeName.equals(selectedTheme)) {
                        newTheme.setSelected(true);
                    }
                    // Written before the drawables load. A package that fails on a drawable
                    // therefore keeps its map entry, and may already have set selectedThemeUrl,
                    // while no list entry is added for it.
                    themePackages.put(themeName,pkg.activityInfo.packageName);
                    newTheme.setStoreUrl("https://play.google.com/store/apps/details?id=" + pkg.activityInfo.packageName);
                    if (themeName.equals(selectedTheme)) {
                        selectedThemeUrl = newTheme.getStoreUrl();
                    }
                    newTheme.setBatteryLevel1(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_00_20", "drawable", pkg.activityInfo.packageName))), standardWidth,standardHeight,true));
                    newTheme.setBatteryLevel2(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_21_40", "drawable", pkg.activityInfo.packageName))), standardWidth,standardHeight,true));
                    newTheme.setBatteryLevel3(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_41_60", "drawable", pkg.activityInfo.packageName))), standardWidth,standardHeight,true));
                    newTheme.setBatteryLevel4(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_61_80", "drawable", pkg.activityInfo.packageName))), standardWidth,standardHeight,true));
                    newTheme.setBatteryLevel5(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_81_100", "drawable", pkg.activityInfo.packageName))), standardWidth,standardHeight,true));
                    newTheme.setChargingImage(Bitmap.createScaledBitmap(WidgetUtils.drawableToBitmap(themeResources.getDrawable(themeResources.getIdentifier("battery_charging", "drawable", pkg.activityInfo.packageName))), standardWidth, standardHeight, true));
                    themes.add(newTheme);
                }
                catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == themeRequestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Refresh list of themes
                setProgressBarIndeterminateVisibility(true);
                new ThemeLoadTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Checks resolveActivity first, so a device with no app for the market scheme does nothing
     * instead of throwing ActivityNotFoundException; the browse menu action does the same.
     */
    public void onBrowseThemes(View v) {
        Uri url = Uri.parse("market://search?q=ABW%20Theme&c=apps");
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, url);
        if (browseIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(browseIntent, themeRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Exit if this activity is not the root of its task
        if (!isTaskRoot()) {
            // Returns right after finish so none of the setup below runs for this instance.
            finish();
            return;
        }

        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Created before the load task starts, since loadInstalledThemes writes into it.
        themePackages = new HashMap<>();

        setContentView(R.layout.themes);

        setProgressBarIndeterminateVisibility(true);

        // Set before the task starts, because showThemes attaches the adapter to it.
        themeList = (ListView) findViewById(R.id.listViewThemes);

        // get the active theme
        SharedPreferences prefs = getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the built-in name when no theme has been saved.
        if (prefs != null) selectedTheme = prefs.getString(BatteryWidgetProvider.THEME_KEY, defaultThemeName);

        // Load the themes list in the background
        new ThemeLoadTask().execute(new Void[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.themes, menu);
        rateMenuItem = menu.findItem(R.id.action_rate_theme);
        // Stays hidden until showThemes or a click shows it for an installed theme.
        rateMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh_theme:
                setProgressBarIndeterminateVisibility(true);
                // Empties the shown list right away; the task then replaces both the list and the
                // adapter. Before the first load has shown its list there is none to empty.
                if (themeAdapter != null) {
                    themes.clear();
                    themeAdapter.notifyDataSetChanged();
                }
                new ThemeLoadTask().execute(new Void[0]);
                return true;
            case R.id.action_browse_theme:
                Uri url = Uri.parse("market://search?q=ABW%20Theme&c=apps");
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, url);
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(browseIntent, themeRequestCode);
                }
                return true;
            case R.id.action_rate_theme:
                try {
                    // selectedThemeUrl may be empty or null; any failure, such as no app to open
                    // it, is caught and logged.
                    Uri storeUrl = Uri.parse(selectedThemeUrl);
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUrl);
                    startActivity(storeIntent);
                }
                catch (Exception ex) {
                    WidgetUtils.log("onRateTheme Exception: " + ex.getLocalizedMessage());
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same as the rate menu action; the View parameter lets a layout's onClick attribute call it.
     */
    public void onRateTheme(View v) {
        try {
            Uri url = Uri.parse(selectedThemeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        }
        catch (Exception ex) {
            WidgetUtils.log("onRateTheme Exception: " + ex.getLocalizedMessage());
        }
    }
}
