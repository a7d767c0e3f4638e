package syvavo.ironman3wp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;

import valrarix._engine30.AssetLoader;
import valrarix._engine30.BaseWallpaperService;
import valrarix.market.Market;
import valrarix.market.MarketListener;

/**
 * The live wallpaper. Each engine draws its own IronManWallpaper scene; engine holds the newest
 * until another engine shows, then the one shown last. That scene hears the screen, the battery,
 * the unread counts and the purchases.
 */
public class WallpaperService extends BaseWallpaperService implements MarketListener {

	Tracker tracker;
	Handler handler;
	boolean firstTimeTracked = false;
	boolean upsellLaunched = false;
	boolean upsellIronmanLaunched = false;
	boolean upsellIronPatriotLaunched = false;
	/**
	 * True until the first market result tells the purchases; the promo tasks wait for it.
	 */
	boolean firstRun = true;
	boolean wallpaperPurchased = false;
	boolean ironPatriotPurchased = false;
	Runnable pendingUpdate = null;
	Runnable pendingRefresh = null;
	long lastChangeTime = 0L;

	private ScreenStateReceiver screenReceiver = null;
	private BatteryReceiver batteryReceiver = null;
	private SmsCountObserver smsObserver = null;
	private GmailCountObserver gmailObserver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// IronManWallpaper reads a string through AssetLoader as soon as it loads.
		AssetLoader.setContext(this);
		handler = new Handler(Looper.getMainLooper());
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");

		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE);
		firstTimeTracked = prefs.getBoolean("firsttimetracked", false);
		upsellLaunched = prefs.getBoolean("pref_upsell_launched", false);
		upsellIronmanLaunched = prefs.getBoolean("pref_upsell_ironman_launched", false);
		upsellIronPatriotLaunched = prefs.getBoolean("pref_upsell_ironpatriot_launched", false);
		firstRun = true;

		Market.setLevel(WallpaperTracking.LIBRARY_FLAVOR);
		Market.register(this, this, getString(R.string.promo_billing_key));
		WallpaperTracking.trackFirstRunDefault(this, tracker);
	}

	@Override
	public Engine onCreateEngine() {
		IronManWallpaper scene = new IronManWallpaper(this, tracker);
		engine = scene;
		listen();
		return new WallpaperEngine(this);
	}

	@Override
	public void onDestroy() {
		stopListening();
		handler.removeCallbacksAndMessages(null);
		Market.release(this);
		super.onDestroy();
	}

	/**
	 * The receivers hand each event to the scene in engine when it comes. Registering them anew
	 * for a new scene gives it its starting values: the battery's sticky broadcast and a first
	 * reading of each count.
	 */
	private void listen() {
		stopListening();
		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
		batteryReceiver = new BatteryReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		smsObserver = new SmsCountObserver(this);
		getContentResolver().registerContentObserver(SmsCountObserver.SMS, true, smsObserver);
		smsObserver.onChange(false);
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length > 0) {
			gmailObserver = new GmailCountObserver(this, accounts[0].name);
			getContentResolver().registerContentObserver(gmailObserver.labels, true, gmailObserver);
			gmailObserver.onChange(false);
		}
	}

	private void stopListening() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			unregisterReceiver(batteryReceiver);
			getContentResolver().unregisterContentObserver(smsObserver);
			if (gmailObserver != null) {
				getContentResolver().unregisterContentObserver(gmailObserver);
			}
			screenReceiver = null;
			batteryReceiver = null;
			smsObserver = null;
			gmailObserver = null;
		}
	}

	/**
	 * The purchases are known: the scene unlocks what they pay for and the promo tasks may run.
	 */
	private void updatePurchases() {
		List<String> purchases = Market.getPurchases(this);
		wallpaperPurchased = purchases.contains("ironman3_wallpaper") || purchases.contains("ironman3_unlock_all");
		ironPatriotPurchased = purchases.contains("ironman3_wallpaper2") || purchases.contains("ironman3_unlock_all");
		firstRun = false;
		if (engine != null) {
			((IronManWallpaper) engine).setPreviewState(wallpaperPurchased, ironPatriotPurchased, true);
		}
	}

	/**
	 * A successful setup goes on to query the purchases, so only a failed one ends with the last
	 * known list.
	 */
	public void onSetupResult(boolean ok) {
		if (!ok) {
			updatePurchases();
		}
	}

	public void onInventoryResult(boolean ok) {
		updatePurchases();
	}

	public void onPurchaseResult(String purchase, boolean ok) {
		updatePurchases();
	}

	public void setPurchaseEnabled(boolean enabled) {
	}

	public void onRestoreComplete() {
	}
}
