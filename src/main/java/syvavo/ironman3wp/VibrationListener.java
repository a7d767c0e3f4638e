/*
 * Logs the vibration toggle as an analytics event with on or off appended to its label and returns
 * true so the change is stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class VibrationListener implements OnPreferenceChangeListener
{

	final WallpaperSettings settings;

	VibrationListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		
		// A null or non-Boolean newValue throws.
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Allow vibration effects", 
			"Vibration ON/OFF"+(((Boolean)newValue)?"on":"off"), 
			0L);
		
		return true;
	}
}
