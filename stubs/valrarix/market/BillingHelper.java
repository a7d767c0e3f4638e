/*
 * Stand-in for Google Play's billing client (an IabHelper over the in-app billing service), which
 * can't be had here. Only the members MarketSession, SetupRunnable and InventoryRefreshTask call.
 * It answers unpaid: setup succeeds, an inventory query owns nothing, and a purchase flow ends not
 * bought. Every callback arrives on the main looper. Only a test's own call to setOwned can make
 * a SKU owned.
 */
package valrarix.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {

	private static final Set<String> owned   = new HashSet<String>();
	private static final Set<String> failing = new HashSet<String>();

	private final Handler    handler = new Handler(Looper.getMainLooper());
	private boolean          disposed = false;
	private boolean          logging = false;
	private String           tag = "BillingHelper";
	private int              requestCode = -1;
	private String           purchaseSku = null;
	private PurchaseListener purchaseListener = null;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only; nothing in main code calls it. Marks an in-app SKU owned or not owned for
	 * the inventory queries that follow.
	 */
	public static synchronized void setOwned(String sku, boolean isOwned) {
		if (isOwned) {
			owned.add(sku);
		} else {
			owned.remove(sku);
		}
	}

	/**
	 * For tests only; nothing in main code calls it. The next call of one step throws
	 * IllegalStateException: "setup" (startSetup), "inventory" (queryInventory of items),
	 * "subscriptions" (queryInventory of subscriptions) or "purchase" (launchPurchase).
	 */
	public static synchronized void failNext(String step) {
		failing.add(step);
	}

	/**
	 * For tests only; nothing in main code calls it. Forgets every owned SKU and pending failure.
	 */
	public static synchronized void reset() {
		owned.clear();
		failing.clear();
	}

	private static synchronized void failIfSet(String step) {
		if (failing.remove(step)) {
			throw new IllegalStateException("BillingHelper: " + step + " failed");
		}
	}

	private static synchronized List<String> ownedSkus() {
		return new ArrayList<String>(owned);
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("BillingHelper was disposed of");
		}
	}

	private void log(String msg) {
		if (logging) {
			Log.d(tag, msg);
		}
	}

	public void enableLogging(boolean enable, String tag) {
		this.logging = enable;
		this.tag = tag;
	}

	public void startSetup(final SetupListener listener) {
		checkNotDisposed();
		failIfSet("setup");
		log("Starting in-app billing setup.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventory(boolean querySkuDetails, boolean subscriptions, final InventoryListener listener) {
		checkNotDisposed();
		failIfSet(subscriptions ? "subscriptions" : "inventory");
		log("Querying owned items, subscriptions: " + subscriptions);
		// Subscriptions are never owned here.
		final Inventory inventory = new Inventory(subscriptions ? new ArrayList<String>() : ownedSkus());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * No purchase screen can be shown, so the flow ends as if its activity came back cancelled,
	 * unless handleActivityResult ends it first.
	 */
	public void launchPurchase(Activity activity, String sku, boolean subscription, final int requestCode, PurchaseListener listener) {
		checkNotDisposed();
		failIfSet("purchase");
		log("Launching purchase flow for " + sku);
		this.requestCode = requestCode;
		this.purchaseSku = sku;
		this.purchaseListener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		});
	}

	/**
	 * Handles the request code of the last purchase flow. Whatever the result, nothing is bought.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		checkNotDisposed();
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		if (listener != null) {
			log("Purchase flow for " + purchaseSku + " ended, not bought");
			listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Not bought."), new Purchase(purchaseSku));
		}
		return true;
	}

	public void dispose() {
		log("Disposing.");
		disposed = true;
		handler.removeCallbacksAndMessages(null);
		purchaseListener = null;
	}
}
