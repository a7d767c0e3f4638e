package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class FreeSceneChangeListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;
	
	FreeSceneChangeListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}


	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A non-Boolean value throws ClassCastException, and null throws on unboxing. The value is
		// pref_displayfullarmor's, so unchecked shows the free (arc reactor) scene.
		boolean showFreeScene = !(Boolean)newValue;
		if(showFreeScene)
			settings.analyticsTracker.sendView("Free Scene Shown");
		else
			settings.analyticsTracker.sendView("Premium Iron Man Scene Shown");
		
		// Returning true lets the preference store the new value.
		return true;
	}

}
