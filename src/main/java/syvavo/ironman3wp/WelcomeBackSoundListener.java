/*
 * Logs the welcome-back sound toggle as an analytics event with on or off appended to its label
 * and returns true so the change is stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class WelcomeBackSoundListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;
	
	WelcomeBackSoundListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Play Welcome Back Sound", 
			"Welcome Back On/Off"+(((Boolean)newValue)?"on":"off"), 0L);
		return true;
	}
}
