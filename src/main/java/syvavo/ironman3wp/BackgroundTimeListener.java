/*
 * Reports each background time-of-day change as an analytics event and returns true so the
 * preference keeps the new value.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class BackgroundTimeListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;
	
	BackgroundTimeListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A non-String value throws ClassCastException here.
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", 
				 "Background Time of day", 
				 "Background: "+ (String)newValue, 
				 0L);
		return true;
	}
	
}
