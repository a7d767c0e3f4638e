/*
 * Logs the suit audio effect toggle as a "Click Suit Audio on" or "off" analytics event and
 * returns true so the change is stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class SuitAudioEffectListener implements OnPreferenceChangeListener
{
final WallpaperSettings settings;
	
	SuitAudioEffectListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A null or non-Boolean newValue throws before logging.
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", 
				 "Suit Audio Effect Settings", 
				 "Click Suit Audio "+(((Boolean)newValue)?"on":"off"), 
				 0L);
		return true;
	}
}
