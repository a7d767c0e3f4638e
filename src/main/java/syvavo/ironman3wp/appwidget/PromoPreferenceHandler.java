/*
 * Turns a click on a locked preference into a launch of the store for the configuration screen
 * that owns it. It passes that screen's promo mode, starts the store under request 4001 and then
 * tells the screen the store was shown.
 */
package syvavo.ironman3wp.appwidget;

import android.content.Intent;
import android.preference.Preference;

import syvavo.ironman3wp.market.PromoActivity;

import valrarix._syvavo.preference.UpsellListener;

/**
 * A click on a locked widget option opens the store at that widget's page.
 */
public class PromoPreferenceHandler implements UpsellListener
{
	/**
	 * The configuration screen that launches the store and, being the caller of
	 * startActivityForResult, also receives its result.
	 */
	protected final BaseAppWidgetConfigurationActivity activity;
	
	public PromoPreferenceHandler(BaseAppWidgetConfigurationActivity activity)
	{
		this.activity = activity;
	}
	
	public void onUpsellClick(Preference preference)
	{
		Intent intent = new Intent(activity, PromoActivity.class);
		// The mode picks the store's opening page; 2 opens at the clock widget page.
		intent.putExtra("promoactivitylaunchmode", activity.getPromoMode());
		// The store answers RESULT_OK after a purchase, and the screen then unlocks.
		activity.startActivityForResult(intent, 4001);
		activity.onPromoShown();
	}
}
