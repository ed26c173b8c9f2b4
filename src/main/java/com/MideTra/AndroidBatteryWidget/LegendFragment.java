/*
 * Fills a legend screen with the active theme's seven images: the five level images plus the
 * charging and not-charging images. onCreateView reads the saved theme name from the widget's
 * shared preferences and passes it to WidgetUtils.loadTheme. It then scales every returned bitmap
 * to the standard image size and sets each one into its image view.
 */
package com.MideTra.AndroidBatteryWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LegendFragment extends Fragment {

    /**
     * Same value as the literal fallback given to getString below. This field applies only when no
     * preferences object is returned; the literal applies when one is returned but holds no theme.
     */
    private static String defaultThemeName = "Android";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_legend, container,false);

        // get the active theme
        String selectedTheme = defaultThemeName;
        // If no theme has been saved yet, the default theme name is used.
        SharedPreferences prefs = getActivity().getSharedPreferences(BatteryWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) selectedTheme = prefs.getString(BatteryWidgetProvider.THEME_KEY, "Android");

        // getDimension returns pixels for this screen as a float, and the cast truncates, so 48.75
        // becomes 48; both sizes apply to all seven images.
        int standardWidth = (int) getActivity().getResources().getDimension(
                R.dimen.standard_image_width);
        int standardHeight = (int) getActivity().getResources().getDimension(
                R.dimen.standard_image_height);
        Theme currentTheme = WidgetUtils.loadTheme(getActivity(), selectedTheme);
        ((ImageView)rootView.findViewById(R.id.imageViewBatteryPercent1)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getBatteryLevel1(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewBatteryPercent2)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getBatteryLevel2(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewBatteryPercent3)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getBatteryLevel3(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewBatteryPercent4)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getBatteryLevel4(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewBatteryPercent5)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getBatteryLevel5(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewCharging)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getChargingImage(), standardWidth, standardHeight, true));
        ((ImageView)rootView.findViewById(R.id.imageViewNotCharging)).setImageBitmap(Bitmap.createScaledBitmap(currentTheme.getNotChargingImage(), standardWidth, standardHeight, true));

        return rootView;
    }
}
