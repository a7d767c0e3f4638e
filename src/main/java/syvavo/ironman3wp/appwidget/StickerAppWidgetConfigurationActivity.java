/*
 * Lets the user pick a sticker type for a sticker widget, with the choice locked unless the
 * sticker item or the unlock-all item was bought. The type is a string that starts as "1" and may
 * be replaced by the launch intent. onCreate shows it in the list preference,
 * onSharedPreferenceChanged follows list edits, and saveSettings writes it back to the widget
 * intent.
 */
package syvavo.ironman3wp.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import syvavo.ironman3wp.R;
import syvavo.ironman3wp.preference.UpsellListPreferenceWithIcon;

import valrarix._engine30.appwidget.BaseAppWidgetService;
import valrarix.market.Market;

import java.util.List;

public class StickerAppWidgetConfigurationActivity extends BaseAppWidgetConfigurationActivity
{
	protected String selectedType = "1";
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.appwidget_sticker_settings_layout;
	}
	
	@Override
	protected int getPreferencesResId()
	{
		return R.xml.appwidget_sticker_settings;
	}
	
	@Override
	protected int getPromoMode()
	{
		return 3;
	}
	
	@Override
	protected void updateUpsell(boolean unlocked)
	{
		super.updateUpsell(unlocked);
		UpsellListPreferenceWithIcon sizePref = null;
		// Locks the type list whenever unlocked is false; the key must name an
		// UpsellListPreferenceWithIcon or the cast fails.
		sizePref = (UpsellListPreferenceWithIcon) getPreferenceScreen().findPreference("pref_appwidget_sticker_type");
		sizePref.setLocked(!unlocked);
	}
	
	@Override
	protected Class<? extends BaseAppWidgetService> getServiceClass()
	{
		return StickerAppWidgetService.class;
	}
	
	@Override
	protected String getPrefsKey()
	{
		return "pref_appwidget_sticker_purchased";
	}
	
	@Override
	protected boolean isUnlocked()
	{
		boolean unlocked = false;
		// The first SKU matching the sticker item or the unlock-all item ends the scan; a null
		// list gives false.
		List<String> purchases = Market.getPurchases(this);
		if (purchases != null)
		{
			for (String sku : purchases)
			{
				if (TextUtils.equals(sku, "ironman3_widget_sticker") ||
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
		if (intentExtras != null)
		{
			// A missing or empty extra falls back to "1"; with no extras at all the field keeps
			// its value.
			selectedType = intentExtras.getString("appwidgetstickertype");
			if (TextUtils.isEmpty(selectedType))
			{
				selectedType = "1";
			}
		}
	}
	
	@Override
	protected void saveSettings(Intent appWidgetIntent)
	{
		appWidgetIntent.putExtra("appwidgetstickertype", selectedType);
		
		// Each save sends the chosen type string as the event label, and is skipped when no
		// tracker exists.
		if (tracker != null)
		{
			tracker.sendEvent("SETTINGS_INTERACTION", "Widget Skins Settings", selectedType, 0L);
		}
	}
	
	@Override
	protected void onPromoShown()
	{
		// Like saveSettings, this sends nothing when the tracker is null.
		if (tracker != null)
		{
			tracker.sendEvent("SETTINGS_INTERACTION", "Widget Location Purchase", "widget location launch", 0L);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceScreen().findPreference("pref_moreironman");
		PromoPreferenceHandler promoHandler = new PromoPreferenceHandler(this);
		
		UpsellListPreferenceWithIcon stickerTypePref = null;
				
		// The list shows selectedType as it stands after super.onCreate.
		stickerTypePref = (UpsellListPreferenceWithIcon) getPreferenceScreen().findPreference("pref_appwidget_sticker_type");
		stickerTypePref.setUpsellHandler(promoHandler);
		stickerTypePref.setValue(selectedType);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		if (TextUtils.equals(key, "pref_appwidget_sticker_type"))
		{
			// Falls back to "1", the same default as the field.
			selectedType = sharedPreferences.getString(key, "1");
		}
	}
}
