/*
 * Syncs the settings screen with the purchase state held on WallpaperSettings. It drops the
 * more-apps link when everything is bought and locks paid options on firstLaunch or a missing
 * purchase. It can also check them all or uncheck the full-armor option. It reads the flags once
 * per run, so it must run again after any of them change for the screen to match.
 */
package syvavo.ironman3wp;

import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;
import valrarix._engine30.AssetLoader;

class UpsellPreferenceUpdater implements Runnable
{
	final WallpaperSettings settings;
	private final boolean selectAll;
	/**
	 * Acts only when selectAll is false, and only on pref_displayfullarmor.
	 */
	private final boolean uncheckDefault;


	UpsellPreferenceUpdater(WallpaperSettings settings, boolean selectAll, boolean uncheckDefault)
	{
		this.settings = settings;
		this.selectAll = selectAll;
		this.uncheckDefault = uncheckDefault;
	}

	public void run()
	{
		// Categories and most preferences are used without null checks, so each must exist on the
		// screen or run throws NullPointerException.
		PreferenceCategory categorylinks = (PreferenceCategory)settings.getPreferenceScreen().findPreference("cat_links");
		Preference morepref = categorylinks.findPreference("pref_moreironman");
		// Removal needs all seven purchase flags; the null check keeps a later run from failing
		// once the link is gone.
		if ((morepref != null) && 
		 (settings.wallpaperPurchased) && (settings.ironPatriotPurchased) && 
		 (settings.clockWidgetPurchased) && (settings.stickerWidgetPurchased) && 
		 (settings.extraContentPurchased) && (settings.bonusContentPurchased) && (settings.premiumContentPurchased))
		{
			categorylinks.removePreference(morepref);
		}
		PreferenceCategory categorypaid = (PreferenceCategory)settings.getPreferenceScreen().findPreference("cat_paid");
		
		
		UpsellListPreference armorpref = (UpsellListPreference)categorypaid.findPreference("pref_armor");
		// Armor is gated by ironPatriotPurchased; every other paid option below is gated by
		// wallpaperPurchased.
		armorpref.setLocked((settings.firstLaunch) || (!settings.ironPatriotPurchased) 
		);
		UpsellListPreference bgpref = (UpsellListPreference)categorypaid.findPreference("pref_bg");
		bgpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		UpsellCheckBoxPreference smspref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_sms");
		// pref_sms may be absent, and its lock ignores firstLaunch, so it unlocks as soon as the
		// wallpaper is bought.
		if (smspref != null)
		{
			smspref.setLocked(!settings.wallpaperPurchased);
			if (selectAll) {
				smspref.setChecked(true);
			}
		}
		UpsellCheckBoxPreference drawpref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_drawbuilding");
		drawpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		if (selectAll) {
			drawpref.setChecked(true);
		}
		UpsellCheckBoxPreference gmailpref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_gmail");
		gmailpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		if (selectAll) {
			gmailpref.setChecked(true);
		}
		UpsellCheckBoxPreference screenonpref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_soundscreenon");
		screenonpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		if (selectAll) {
			screenonpref.setChecked(true);
		}
		UpsellCheckBoxPreference notificationpref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_soundnotifications");
		notificationpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		if (selectAll) {
			notificationpref.setChecked(true);
		}
		UpsellCheckBoxPreference batterypref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_soundbatterylevel");
		batterypref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
		);
		if (selectAll) {
			batterypref.setChecked(true);
		}
		// Without vibration support, pref_vibration is never looked up or changed.
		if(settings.vibrationSupported)
		{
			UpsellCheckBoxPreference vibpref = (UpsellCheckBoxPreference)categorypaid.findPreference("pref_vibration");
			vibpref.setLocked((settings.firstLaunch) || (!settings.wallpaperPurchased) 
			);
			if (selectAll) {
				vibpref.setChecked(true);
			}
		}
		PreferenceCategory categoryfree = (PreferenceCategory)settings.getPreferenceScreen().findPreference("cat_free");
		UpsellCheckBoxPreference fullarmorpref = (UpsellCheckBoxPreference)categoryfree.findPreference("pref_displayfullarmor");
		// iswi holds when the wallpaper is unowned and either ironPatriotPurchased is false or the
		// cached armor is the default. For example, an unowned wallpaper with ironPatriotPurchased
		// true and a non-default armor gives false, so only firstLaunch can lock the option.
		boolean iswi = (!settings.wallpaperPurchased) && ((!settings.ironPatriotPurchased) || (TextUtils.equals(settings.cachedArmorValue, AssetLoader.getResources().getString(R.string.pref_armor_default))));
		
		fullarmorpref.setLocked((settings.firstLaunch) || (iswi) 
		);
		if (selectAll) {
			fullarmorpref.setChecked(true);
		} else if ((!settings.wallpaperPurchased) && (TextUtils.equals(settings.cachedArmorValue, AssetLoader.getResources().getString(R.string.pref_armor_default))) && (uncheckDefault)) {
			fullarmorpref.setChecked(false);
		}
	}
}
