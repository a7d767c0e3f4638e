/*
 * Logs each suit selection, with the chosen value in the label, as an analytics event and returns
 * true so the choice is stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class SuitSelectionListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;
	
	SuitSelectionListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A non-String value throws ClassCastException.
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", 
				 "Click Choose Suit", 
				 "Suit Selections: "+ (String)newValue, 
				 0L);
		return true;
	}
}
