/*
 * Configures a clock widget's four on/off options and locks them unless the clock item or the
 * unlock-all item was bought. Values go round a loop. The launch intent's extras seed the four
 * fields, and onCreate copies the fields into the checkboxes. onSharedPreferenceChanged copies
 * each edit back to its field, and saveSettings writes the fields into the widget intent under the
 * same extra keys that onLaunchIntent reads. Preference keys and intent extra keys are different
 * names, so the fields are the only link between the screen and the intent.
 */
package syvavo.ironman3wp.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import syvavo.ironman3wp.R;

import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._engine30.appwidget.BaseAppWidgetService;
import valrarix.market.Market;

import java.util.List;

public class ClockAppWidgetConfigurationActivity extends BaseAppWidgetConfigurationActivity
{	
	/**
	 * These defaults match the fallbacks in onLaunchIntent and onSharedPreferenceChanged: 24-hour
	 * and Celsius off, sound and hour announcement on.
	 */
	protected boolean showClock24Hour = false;
	protected boolean useCelsius = false;
	protected boolean useSound = true;
	protected boolean announceHour = true;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.appwidget_clock_settings_layout;
	}
	
	@Override
	protected int getPreferencesResId()
	{
		return R.xml.appwidget_clock_settings;
	}
	
	@Override
	protected int getPromoMode()
	{
		return 2;
	}
	
	@Override
	protected void updateUpsell(boolean unlocked)
	{
		super.updateUpsell(unlocked);
		// Every option is locked when unlocked is false. Each key must name an
		// UpsellCheckBoxPreference in the screen's XML, or the cast or the setLocked call fails.
		UpsellCheckBoxPreference p = null;
		p = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_24hour");
		p.setLocked(!unlocked);
		
		p = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_usecelsius");
		p.setLocked(!unlocked);
		
		p = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_usesound");
		p.setLocked(!unlocked);
		
		p = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_announcehour");
		p.setLocked(!unlocked);
	}
	
	@Override
	protected Class<? extends BaseAppWidgetService> getServiceClass()
	{
		return ClockAppWidgetService.class;
	}
	
	@Override
	protected String getPrefsKey()
	{
		return "pref_appwidget_clock_purchased";
	}
	
	@Override
	protected boolean isUnlocked()
	{
		// Scans the purchase list for either the clock item or the unlock-all item and stops at
		// the first match; a null or empty list leaves the result false.
		boolean unlocked = false;
		List<String> purchases = Market.getPurchases(this);
		if (purchases != null)
		{
			for (String sku : purchases)
			{
				if (TextUtils.equals(sku, "ironman3_widget_clock") ||
				    TextUtils.equals(sku, "ironman3_unlock_all"))
				{
					unlocked = true;
					break;
				}
			}
		}
		
		return unlocked;
	}
	
	@Override
	protected void onLaunchIntent(Intent launchIntent)
	{
		super.onLaunchIntent(launchIntent);
		Bundle intentExtras = launchIntent.getExtras();
		// Without extras the fields keep their current values, which start at the declared
		// defaults.
		if (intentExtras != null)
		{
			showClock24Hour = intentExtras.getBoolean("appwidgetclock24hour", false);
			useCelsius = intentExtras.getBoolean("appwidgetclockusecelsius", false);
			useSound = intentExtras.getBoolean("appwidgetclockusesound", true);
			announceHour = intentExtras.getBoolean("appwidgetclockannouncehour", true);
		}
	}
	
	@Override
	protected void saveSettings(Intent appWidgetIntent)
	{
		appWidgetIntent.putExtra("appwidgetclock24hour", showClock24Hour);
		appWidgetIntent.putExtra("appwidgetclockusecelsius", useCelsius);
		appWidgetIntent.putExtra("appwidgetclockusesound", useSound);
		appWidgetIntent.putExtra("appwidgetclockannouncehour", announceHour);
		
		// Sends the inherited freshLaunch flag along with the settings.
		appWidgetIntent.putExtra("jarvis_clock_widget_active", freshLaunch);
		
		// Only the units choice is reported, as Celsius or Fahrenheit; the other three options
		// send no event.
		if (useCelsius)
		{
	    	tracker.sendEvent("SETTINGS_INTERACTION", "Clock Weather Units Settings", "clock weather units Celcius", 0L);
		}
		else
		{
	    	tracker.sendEvent("SETTINGS_INTERACTION", "Clock Weather Units Settings", "clock weather units Fahrenheit", 0L);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceScreen().findPreference("pref_moreironman");
		PromoPreferenceHandler promoHandler = new PromoPreferenceHandler(this);
		
		UpsellCheckBoxPreference clockPref = null;
				
		// Each checkbox gets the shared promo handler and is checked from its field as the field
		// stands after super.onCreate returns, so launch values must already be in the fields by
		// then.
		clockPref = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_24hour");
		clockPref.setUpsellHandler(promoHandler);
		clockPref.setChecked(showClock24Hour);
		
		clockPref = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_usecelsius");
		clockPref.setUpsellHandler(promoHandler);
		clockPref.setChecked(useCelsius);
		
		clockPref = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_usesound");
		clockPref.setUpsellHandler(promoHandler);
		clockPref.setChecked(useSound);
		
		clockPref = (UpsellCheckBoxPreference) getPreferenceScreen().findPreference("pref_appwidget_clock_announcehour");
		clockPref.setUpsellHandler(promoHandler);
		clockPref.setChecked(announceHour);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		// Only the four clock keys update fields, and any other key is left to the superclass. The
		// fallbacks equal the field defaults, so a missing value keeps the starting behaviour.
		if (TextUtils.equals(key, "pref_appwidget_clock_24hour"))
		{
			showClock24Hour = sharedPreferences.getBoolean(key, false);
		}
		else if (TextUtils.equals(key, "pref_appwidget_clock_usecelsius"))
		{
			useCelsius = sharedPreferences.getBoolean(key, false);
		}
		else if (TextUtils.equals(key, "pref_appwidget_clock_usesound"))
		{
			useSound = sharedPreferences.getBoolean(key, true);
		}
		else if (TextUtils.equals(key, "pref_appwidget_clock_announcehour"))
		{
			announceHour = sharedPreferences.getBoolean(key, true);
		}
	}
}
