/*
 * When an upsell preference reports a click, opens PromoActivity from the settings screen in
 * launch mode 1 and waits for its result under request code 4001.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.preference.Preference;

import syvavo.ironman3wp.market.PromoActivity;
import valrarix._syvavo.preference.UpsellListener;

public class PremiumPromoListener implements UpsellListener
{
	final WallpaperSettings settings;
	
	protected PremiumPromoListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	public void onUpsellClick(Preference preference)
	{
		Intent intent = new Intent(settings, PromoActivity.class);
		intent.putExtra("promoactivitylaunchmode", 1);
		
		settings.startActivityForResult(intent, 4001);
	}
}
