/*
 * Static entry point that maps each MarketListener to its own MarketSession and forwards calls to
 * it. A listener must be registered before the other calls do anything; for an unregistered
 * listener they return false or null, or do nothing. release removes the mapping and disposes the
 * session, after which register with the same listener builds a fresh session.
 */
package valrarix.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Market {

	/**
	 * Copied into each MarketSession when it is built, so changes reach only sessions registered
	 * afterwards; simulation also takes effect only for debuggable apps.
	 */
	static boolean subscriptionsSupported = false;
	static boolean simulation = false;

	/**
	 * MODE_MULTI_PROCESS on Honeycomb and later, otherwise mode 0, used when opening the shared
	 * purchase preferences.
	 */
	@SuppressLint("NewApi")
	static final int                                   prefsMode      = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
																	  ? Context.MODE_MULTI_PROCESS
																	  : 0;
	/**
	 * One session per listener; an entry lives until release is called for that listener.
	 */
	private static Map<MarketListener, MarketSession>  markets        = new HashMap<MarketListener, MarketSession>();

	public static int                                  LEVEL_NONE     = 0;
	public static int                                  LEVEL_ERROR    = 1;
	public static int                                  LEVEL_WARN     = 2;
	public static int                                  LEVEL_INFO     = 3;
	public static int                                  LEVEL_DEBUG    = 4;
	public static int                                  LEVEL_VERBOSE  = 5;

	public static void setLevel(int level) {
		LogSettings.level = level;
	}

	public static void release(MarketListener l) {
		if (markets.containsKey(l)) {
			MarketSession ms = markets.get(l);
			markets.remove(l);
			ms.dispose();
		}
	}

	public static void register(MarketListener l, Context context, String publicKey) {
		// A second register for the same listener is ignored, keeping the original context and
		// key.
		if (!markets.containsKey(l)) {
			MarketSession mi = new MarketSession(l, context, publicKey);
			markets.put(l, mi);
		}
	}

	public static void resetSimulation(boolean i) {
		simulation = false;
	}

	/**
	 * True for any level above LEVEL_NONE; sessions pass it to the helper's logging switch.
	 */
	public static boolean isLevelEnabled() {
		return LogSettings.level > LEVEL_NONE;
	}

	public static boolean handleActivityResult(MarketListener l, int requestCode, int resultCode, Intent data) {
		MarketSession mi = markets.get(l);
		boolean ok = false;

		if (mi != null) {
			ok = mi.handleActivityResult(requestCode, resultCode, data);
		}

		return ok;
	}

	public static boolean purchase(MarketListener l, Activity activity, String SKU) {
		MarketSession mi = markets.get(l);
		boolean ok = false;

		if (mi != null) {
			ok = mi.purchase(activity, SKU);
		}

		return ok;
	}

	/**
	 * @return List of purchased
	 */
	public static List<String> getPurchases(MarketListener l) {
		MarketSession mi = markets.get(l);
		// Stays null when the listener is not registered, unlike the possibly empty list a
		// registered session returns.
		List<String> purchases = null;

		if (mi != null) {
			purchases = mi.getPurchases();
		}

		return purchases;
	}

	public static boolean canPurchase(MarketListener l) {
		MarketSession mi = markets.get(l);
		boolean canPurchase = false;

		if (mi != null) {
			canPurchase = mi.canPurchase();
		}

		return canPurchase;
	}

	/**
	 * Requests a fresh inventory query for the listener's market
	 */
	public static void refreshInventory(MarketListener l) {
		MarketSession mi = markets.get(l);

		if (mi != null) {
			mi.refreshInventory();
		}
	}
}
