/*
 * Logs a click on the more-apps preference and returns false, so the preference's default click
 * handling, such as starting an attached intent, still runs.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class MoreAppsClickListener implements OnPreferenceClickListener
{

	final WallpaperSettings settings;
	
	MoreAppsClickListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Google Play Search Northwind Games", 
			"Click More Apps from Northwind Games", 
			0L);
		return false;
	}

}
