/*
 * Shows one tutorial page. The page type comes from the arguments Bundle and picks the image, and
 * only page type 1 wires the listen button to TutorialPageClickListener.
 */
package syvavo.ironman3wp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialPageFragment extends Fragment {

	protected int pageType = 0;
	
	@Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)
                inflater.inflate(R.layout.tutorial_page, container, false);
        ImageView image = (ImageView)rootView.findViewById(R.id.tutorial_image);
        ImageView listen = (ImageView)rootView.findViewById(R.id.tutorial_listen);
		// A fragment restored by the framework gets its arguments without setArguments.
		if (getArguments() != null) {
			pageType = getArguments().getInt("tutorialfragment_pagetype", 0);
		}
		// Cleared first, so only page type 1 ends up with a listener.
		listen.setOnClickListener(null);
		switch (pageType) {
		// Unknown page types fall through to the repulsor image, the same as type 0.
		default:
		case 0:
			image.setImageResource(R.drawable.tutorial_repulsor);
			break;
		case 1:
			image.setImageResource(R.drawable.tutorial_clock_widget);
			listen.setOnClickListener(new TutorialPageClickListener(this));
			break;
		case 2:
			image.setImageResource(R.drawable.tutorial_battery);
			break;
		case 3:
			image.setImageResource(R.drawable.tutorial_wallpaper);
			break;
		}
        return rootView;
    }

	/**
	 * Reads the type here too, so pageType is already set when a page is built through this call.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			pageType = args.getInt("tutorialfragment_pagetype", 0);
		}
	}
	
}
