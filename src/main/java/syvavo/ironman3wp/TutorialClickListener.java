/*
 * Logs a tutorial click under IRONMAN_STORE_INTERACTION, not the SETTINGS_INTERACTION category the
 * other settings listeners use, and opens TutorialActivity.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class TutorialClickListener implements OnPreferenceClickListener
{
	final WallpaperSettings settings;
	
	TutorialClickListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		settings.analyticsTracker.sendEvent(
			"IRONMAN_STORE_INTERACTION", 
			"Click Tutorial Button", 
			"tutorial", 
			0L);
		settings.startActivity(new Intent(settings, TutorialActivity.class));
		// Returning true marks the click as handled, so no attached intent also starts.
		return true;
	}
}
