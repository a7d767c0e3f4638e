/*
 * Logs the tower display toggle as an on or off analytics event and returns true so the change is
 * stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class StarkTowerListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;

	StarkTowerListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// newValue must be a non-null Boolean, or the cast or unboxing throws.
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", 
					 "Display Stark Tower", 
					 "Stark Tower On/Off: "+(((Boolean)newValue)?"on":"off"), 
					 0L);
		return true;
	}
}
