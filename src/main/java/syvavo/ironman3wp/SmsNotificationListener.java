/*
 * Logs the SMS notification toggle as an on or off analytics event and returns true so the change
 * is stored.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class SmsNotificationListener implements OnPreferenceChangeListener
{
	final WallpaperSettings settings;

	SmsNotificationListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// A null or non-Boolean newValue throws before logging.
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Notification settings", 
			"sms notification "+(((Boolean)newValue)?"on":"off"), 
			0L);

		return true;
	}
}
