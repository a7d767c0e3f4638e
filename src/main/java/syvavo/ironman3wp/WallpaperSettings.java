package syvavo.ironman3wp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;

import syvavo.ironman3wp.market.PromoActivity;
import valrarix._engine30.AssetLoader;
import valrarix._engine30.RateDialog;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;
import valrarix.market.Market;
import valrarix.market.MarketListener;

/**
 * The wallpaper's settings, stored in "WallpaperPrefs" where the running wallpaper listens. Paid
 * options stay locked until the market reports them bought, and a click on a locked one opens the
 * store.
 */
public class WallpaperSettings extends PreferenceActivity
	implements MarketListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	Tracker analyticsTracker;

	// Set from Market.getPurchases: each SKU owns its flag, unlock-all owns all seven.
	boolean wallpaperPurchased;
	boolean ironPatriotPurchased;
	boolean clockWidgetPurchased;
	boolean stickerWidgetPurchased;
	boolean extraContentPurchased;
	boolean bonusContentPurchased;
	boolean premiumContentPurchased;

	// Locks every paid option until the first market result.
	boolean firstLaunch = true;
	boolean vibrationSupported;
	String cachedArmorValue;

	RatePromptListener ratePromptListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// UpsellPreferenceUpdater and the rate dialog read resources through AssetLoader.
		AssetLoader.setContext(getApplicationContext());
		analyticsTracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		ratePromptListener = new RatePromptListener(this);

		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		getPreferenceManager().setSharedPreferencesMode(WallpaperTracking.PREFS_MODE);
		addPreferencesFromResource(R.xml.wallpaper_settings);

		findPreference("pref_bg").setOnPreferenceChangeListener(new BackgroundTimeListener(this));
		findPreference("pref_displayfullarmor").setOnPreferenceChangeListener(new FreeSceneChangeListener(this));
		findPreference("pref_gmail").setOnPreferenceChangeListener(new GmailNotificationListener(this));
		findPreference("pref_sms").setOnPreferenceChangeListener(new SmsNotificationListener(this));
		findPreference("pref_drawbuilding").setOnPreferenceChangeListener(new StarkTowerListener(this));
		findPreference("pref_usesound").setOnPreferenceChangeListener(new SuitAudioEffectListener(this));
		findPreference("pref_armor").setOnPreferenceChangeListener(new SuitSelectionListener(this));
		findPreference("pref_vibration").setOnPreferenceChangeListener(new VibrationListener(this));
		findPreference("pref_soundscreenon").setOnPreferenceChangeListener(new WelcomeBackSoundListener(this));
		findPreference("pref_tutorial").setOnPreferenceClickListener(new TutorialClickListener(this));
		findPreference("pref_moreironman").setOnPreferenceClickListener(new StorePromoClickListener(this));
		findPreference("pref_moreapps").setOnPreferenceClickListener(new MoreAppsClickListener(this));
		findPreference("pref_share").setOnPreferenceClickListener(new ShareClickListener(this));
		findPreference("pref_rate").setOnPreferenceClickListener(this);

		PremiumPromoListener promoListener = new PremiumPromoListener(this);
		for (String key : new String[] { "cat_paid", "cat_free" })
		{
			PreferenceCategory category = (PreferenceCategory)findPreference(key);
			for (int i = 0; i < category.getPreferenceCount(); i++)
			{
				Preference pref = category.getPreference(i);
				if (pref instanceof UpsellCheckBoxPreference)
					((UpsellCheckBoxPreference)pref).setUpsellHandler(promoListener);
				else if (pref instanceof UpsellListPreference)
					((UpsellListPreference)pref).setUpsellHandler(promoListener);
			}
		}

		PreferenceCategory categorypaid = (PreferenceCategory)findPreference("cat_paid");
		vibrationSupported = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
		if (!vibrationSupported)
			categorypaid.removePreference(findPreference("pref_vibration"));
		// Unread text messages need a phone.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
			categorypaid.removePreference(findPreference("pref_sms"));

		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		cachedArmorValue = prefs.getString("pref_armor", getString(R.string.pref_armor_default));
		prefs.registerOnSharedPreferenceChangeListener(this);

		Market.register(this, this, getString(R.string.promo_billing_key));
		loadPurchases();
		runOnUiThread(new UpsellPreferenceUpdater(this, false, false));

		if (savedInstanceState == null)
		{
			if (getIntent().getBooleanExtra("wallpapersettingslaunchpromoactivity", false))
			{
				Intent intent = new Intent(this, PromoActivity.class);
				intent.putExtra("promoactivitylaunchmode", 1);
				startActivityForResult(intent, 4001);
			}
			else if (RateDialog.isReminderDue(this))
			{
				RateDialog.show(this, ratePromptListener);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		Market.release(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 4001)
		{
			// The store may have sold something: check every gated box if the wallpaper was just
			// bought (alone or with unlock-all).
			boolean wasPurchased = wallpaperPurchased;
			loadPurchases();
			runOnUiThread(new UpsellPreferenceUpdater(this, !wasPurchased && wallpaperPurchased, false));
		}
		else if (!Market.handleActivityResult(this, requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void loadPurchases()
	{
		List<String> purchases = Market.getPurchases(this);
		boolean all = purchases.contains("ironman3_unlock_all");
		wallpaperPurchased = all || purchases.contains("ironman3_wallpaper");
		ironPatriotPurchased = all || purchases.contains("ironman3_wallpaper2");
		clockWidgetPurchased = all || purchases.contains("ironman3_widget_clock");
		stickerWidgetPurchased = all || purchases.contains("ironman3_widget_sticker");
		// These have no SKU of their own.
		extraContentPurchased = all;
		bonusContentPurchased = all;
		premiumContentPurchased = all;
	}

	void onMarketResult(boolean selectAll)
	{
		loadPurchases();
		firstLaunch = false;
		runOnUiThread(new UpsellPreferenceUpdater(this, selectAll, false));
	}

	public void onSetupResult(boolean ok)
	{
		onMarketResult(false);
	}

	public void onInventoryResult(boolean ok)
	{
		onMarketResult(false);
	}

	public void onPurchaseResult(String purchase, boolean ok)
	{
		onMarketResult(ok && (TextUtils.equals(purchase, "ironman3_wallpaper") || TextUtils.equals(purchase, "ironman3_unlock_all")));
	}

	public void setPurchaseEnabled(boolean enabled)
	{
	}

	public void onRestoreComplete()
	{
	}

	/**
	 * A new armor can lock or unlock full armor; back on the default armor while unpaid, full armor
	 * is also unchecked.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		if (TextUtils.equals(key, "pref_armor"))
		{
			cachedArmorValue = sp.getString(key, getString(R.string.pref_armor_default));
			runOnUiThread(new UpsellPreferenceUpdater(this, false, true));
		}
	}

	/**
	 * The "rate" link opens the rate dialog.
	 */
	public boolean onPreferenceClick(Preference preference)
	{
		RateDialog.show(this, ratePromptListener);
		return true;
	}
}
