package syvavo.ironman3wp.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import syvavo.ironman3wp.R;
import syvavo.ironman3wp.WallpaperTracking;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import valrarix._engine30.ViewIds;
import valrarix._engine30.appwidget.BaseAppWidgetService;
import valrarix.market.Market;
import valrarix.market.MarketListener;

/**
 * The settings screen of one widget, opened by the launcher for a new widget or by a click on a
 * placed one. Its options stay locked until the widget is bought. OK sends the settings to the
 * widget's service; Cancel, or backing out, changes nothing.
 */
public abstract class BaseAppWidgetConfigurationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, MarketListener
{
	protected Tracker tracker = null;
	
	/**
	 * True when the launcher opened this screen for a widget being added, false when a placed
	 * widget opened it.
	 */
	protected boolean freshLaunch = false;
	
	protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	protected abstract int getLayoutResId();
	
	protected abstract int getPreferencesResId();
	
	/**
	 * The PromoActivity launch mode that opens the store at this widget's page.
	 */
	protected abstract int getPromoMode();
	
	protected abstract Class<? extends BaseAppWidgetService> getServiceClass();
	
	/**
	 * The WallpaperPrefs key that remembers the purchase between visits.
	 */
	protected abstract String getPrefsKey();
	
	protected abstract boolean isUnlocked();
	
	/**
	 * Puts the chosen settings in the intent sent to the service.
	 */
	protected abstract void saveSettings(Intent appWidgetIntent);
	
	/**
	 * Subclasses lock their options while unlocked is false.
	 */
	protected void updateUpsell(boolean unlocked)
	{
	}
	
	/**
	 * Runs before the preferences are made, so subclasses can read their settings here first.
	 */
	protected void onLaunchIntent(Intent launchIntent)
	{
		appWidgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		freshLaunch = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(launchIntent.getAction());
	}
	
	/**
	 * Called after a locked option opened the store.
	 */
	protected void onPromoShown()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
		onLaunchIntent(getIntent());
		// Until OK, leaving the screen cancels: the launcher then drops the new widget.
		setResult(RESULT_CANCELED, getResultIntent());
		
		setContentView(getLayoutResId());
		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		getPreferenceManager().setSharedPreferencesMode(WallpaperTracking.PREFS_MODE);
		addPreferencesFromResource(getPreferencesResId());
		
		findViewById(ViewIds.baseappwidget_configurationactivity_ok_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOk();
			}
		});
		findViewById(ViewIds.baseappwidget_configurationactivity_cancel_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Market.register(this, this, getString(R.string.promo_billing_key));
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		// The stored purchase unlocks at once; the market's inventory confirms it later.
		updateUpsell(isUnlocked() || prefs.getBoolean(getPrefsKey(), false));
		prefs.registerOnSharedPreferenceChangeListener(this);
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
		if (!Market.handleActivityResult(this, requestCode, resultCode, data))
		{
			// The store (request 4001) returns RESULT_OK after a purchase.
			if (requestCode == 4001 && resultCode == RESULT_OK)
			{
				Market.refreshInventory(this);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}
	
	protected void onOk()
	{
		Intent appWidgetIntent = new Intent(this, getServiceClass());
		appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		saveSettings(appWidgetIntent);
		startService(appWidgetIntent);
		
		setResult(RESULT_OK, getResultIntent());
		finish();
	}
	
	protected Intent getResultIntent()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		return resultIntent;
	}
	
	/**
	 * Keeps the purchase state the market reports and unlocks or locks the options to match.
	 */
	protected void onPurchasesChanged()
	{
		boolean unlocked = isUnlocked();
		getPreferenceManager().getSharedPreferences().edit().putBoolean(getPrefsKey(), unlocked).commit();
		updateUpsell(unlocked);
	}
	
	public void onSetupResult(boolean ok)
	{
	}
	
	public void onInventoryResult(boolean ok)
	{
		if (ok)
		{
			onPurchasesChanged();
		}
	}
	
	public void onPurchaseResult(String purchase, boolean ok)
	{
		if (ok)
		{
			onPurchasesChanged();
		}
	}
	
	public void setPurchaseEnabled(boolean enabled)
	{
	}
	
	public void onRestoreComplete()
	{
	}
}
