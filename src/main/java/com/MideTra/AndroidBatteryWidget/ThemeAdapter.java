package com.MideTra.AndroidBatteryWidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds a list of ThemeInfo to theme_row rows. It keeps the caller's list reference, so changes
 * made through Themes appear after notifyDataSetChanged.
 */
public class ThemeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ThemeInfo> themes;
    private Context context;

    /**
     * Caches the row's child views so each recycled row avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView themeNameView;
        ImageView level1View;
        ImageView level2View;
        ImageView level3View;
        ImageView level4View;
        ImageView level5View;
        ImageView chargingView;
    }

    /**
     * Matches by name and the first match wins, so with duplicate names a later row shows the
     * earlier row's flag. Returns false when no name matches, and every theme name must be
     * non-null.
     */
    private boolean isThemeSelected(String themeName) {
        for (int i=0;i<themes.size();i++) {
            if (themes.get(i).getThemeName().equals(themeName)) {
                return themes.get(i).isSelected();
            }
        }
        return false;
    }

    public ThemeInfo getTheme(int position) {
        return themes.get(position);
    }

    public ThemeAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return getTheme(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // If view is null, then inflate the view and create a new view holder that holds references to various
            // views of interest, and then stash the holder in a tag that we can retrieve later.
            convertView = inflater.inflate(R.layout.theme_row, null);
            holder = new ViewHolder();
            holder.themeNameView = (TextView) convertView.findViewById(R.id.textViewThemeName);
            holder.level1View = (ImageView) convertView.findViewById(R.id.imageViewThemeLevel1);
            holder.level2View = (ImageView) convertView.findViewById(R.id.imageViewThemeLevel2);
            holder.level3View = (ImageView) convertView.findViewById(R.id.imageViewThemeLevel3);
            holder.level4View = (ImageView) convertView.findViewById(R.id.imageViewThemeLevel4);
            holder.level5View = (ImageView) convertView.findViewById(R.id.imageViewThemeLevel5);
            holder.chargingView = (ImageView) convertView.findViewById(R.id.imageViewCharging);
            convertView.setTag(holder);
        } else {
            // View is already created so retrieve the tag and avoid re-inflating the view.
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the view using the theme information for this position
        // Set the theme name
        holder.themeNameView.setText(themes.get(position).getThemeName());

        // Set the theme level images
        holder.level1View.setImageBitmap(themes.get(position).getBatteryLevel1());
        holder.level2View.setImageBitmap(themes.get(position).getBatteryLevel2());
        holder.level3View.setImageBitmap(themes.get(position).getBatteryLevel3());
        holder.level4View.setImageBitmap(themes.get(position).getBatteryLevel4());
        holder.level5View.setImageBitmap(themes.get(position).getBatteryLevel5());

        holder.chargingView.setImageBitmap(themes.get(position).getChargingImage());

        // Set the background to indicate if this item is currently selected
        if (isThemeSelected(themes.get(position).getThemeName())) {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.box));
        }
        else {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.box_transparent));
        }

        return convertView;
    }

}
