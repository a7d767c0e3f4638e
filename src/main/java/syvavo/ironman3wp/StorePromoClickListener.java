/*
 * Logs a store click and opens PromoActivity in launch mode 1 for a result under request code
 * 4001, the same launch PremiumPromoListener makes.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import syvavo.ironman3wp.market.PromoActivity;

class StorePromoClickListener implements OnPreferenceClickListener
{
	final WallpaperSettings settings;
	
	StorePromoClickListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Store Click", 
			"store", 
			0L);
		Intent intent = new Intent(settings, PromoActivity.class);
		intent.putExtra("promoactivitylaunchmode", 1);
		
		settings.startActivityForResult(intent, 4001);
		// Returning true marks the click as handled, so no intent attached to the preference is
		// started.
		return true;
	}
}
