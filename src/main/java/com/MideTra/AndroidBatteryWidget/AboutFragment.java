package com.MideTra.AndroidBatteryWidget;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutFragment extends Fragment
{
	@Override
	public View onCreateView (LayoutInflater inflater,
			  ViewGroup container,
			  Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate (R.layout.fragment_about, container, false);
		// getDimension returns pixels as a float, so the cast drops any fraction, for example 96.5
		// becomes 96.
		int width = (int) getActivity ().getResources ().getDimension (R.dimen.large_image_width);
		int height = (int) getActivity ().getResources ().getDimension (R.dimen.large_image_height);

		ImageView imageView = view.findViewById (R.id.imageViewAppIcon);
		// The preview drawable is turned into a bitmap and scaled to exactly width by height, with
		// filtering turned on.
		imageView.setImageBitmap(Bitmap.createScaledBitmap(
				WidgetUtils.drawableToBitmap(getActivity().getResources().getDrawable(R.drawable.preview)),
				width, height, true));

		TextView textViewAppTitle = (TextView) view.findViewById (R.id.textViewAppTitle);
		TextView textViewVersion = (TextView) view.findViewById (R.id.textViewVersion);
		TextView textViewCopyright = (TextView) view.findViewById (R.id.textViewCopyright);

		textViewAppTitle.setText (getContext ().getString (R.string.app_name));
		PackageInfo pInfo = null;
		PackageManager manager = getActivity ().getPackageManager ();

		try
		{
			// Flags 0 asks only for basic package data, which is all versionName needs.
			pInfo = manager.getPackageInfo (getActivity ().getPackageName (), 0);
			textViewVersion.setText ("Version " + pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the lookup fails, the version view keeps whatever text the layout gave it.
			e.printStackTrace ();
		}

		textViewCopyright.setText (getContext ().getString (R.string.copyright));

		return view;
	}
}
