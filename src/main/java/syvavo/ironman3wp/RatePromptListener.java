/*
 * Turns each of the three rate-dialog choices into a SETTINGS_INTERACTION event in the Rate
 * category, telling them apart only by the label: rate, remind later or no thanks.
 */
package syvavo.ironman3wp;

import valrarix._engine30.RateDialogListener;

class RatePromptListener implements RateDialogListener
{

	final WallpaperSettings settings;
	
	RatePromptListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public void onRate()
	{
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", "Rate", "rate", 0L);
	}

	public void onRemindLater()
	{
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", "Rate", "remind later", 0L);
	}

	public void onNoThanks()
	{
		settings.analyticsTracker.sendEvent("SETTINGS_INTERACTION", "Rate", "no thanks", 0L);
	}
}
