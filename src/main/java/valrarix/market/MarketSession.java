/*
 * Holds one listener's billing state: flags for setup, inventory and purchase activity guarded by
 * the instance lock, plus purchased and subscribed SKUs persisted as comma-terminated strings in
 * shared preferences. Work is posted to a main-looper handler; helper callbacks update the flags
 * under the lock, then call the listener outside it. A refresh is one inventory query, or two
 * chained queries (purchases, then subscriptions) when subscriptions are supported, told apart by
 * restorePending. In simulation mode there is no helper and purchases are written straight to
 * separate preference keys.
 */
package valrarix.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class MarketSession implements SetupListener, PurchaseListener, InventoryListener {

	final MarketListener     listener;
	final Handler            handler;
	final BillingHelper      helper;
	final boolean            subscriptionsSupported;

	/**
	 * Meaningful only once setupFinished is true; canPurchase requires both.
	 */
	boolean                  setupSucceeded     = false;
	boolean                  disposed           = false;
	boolean                  setupFinished      = false;
	boolean                  inventoryInProgress = false;
	/**
	 * True while the next inventory callback is the purchases query; false means it is the
	 * subscriptions query.
	 */
	boolean				 	 restorePending     = false;

	protected boolean        purchaseInProgress = false;
	protected boolean        subscriptionPurchase = false;
	/**
	 * Result of the purchases query, kept until the subscriptions query finishes so both combine
	 * into one success flag.
	 */
	protected BillingResult currentResult       = null;

	private final Context    context;
	private final boolean    simulation;

	public MarketSession(MarketListener l, Context context, String publicKey) {
		this.listener = l;
		this.subscriptionsSupported = Market.subscriptionsSupported;

		// Simulation is honored only for debuggable apps; other builds always use the real helper.
		if ((context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			this.simulation = Market.simulation;
		} else {
			this.simulation= false;
		}

		this.context = context.getApplicationContext();
		// Posted tasks run on the main thread, and dispose cancels any still queued through this
		// handler.
		this.handler = new Handler(context.getApplicationContext().getMainLooper());

		Log2.log("KF Market", "Register new market");

		if (!this.simulation) {
			Log2.log("KF Market", "Create IabHelper");
			helper = new BillingHelper(context, publicKey);
			helper.enableLogging(Market.isLevelEnabled(), "KF Market");
			handler.post(new SetupRunnable(this));
		} else {
			Log2.log("KF Market", "Market started in simulation mode");
			helper = null;
			// Simulated setup always succeeds; the posted task reports that to the listener.
			setupSucceeded = true;
			handler.post(new SimulatedSetupTask(this));
		}
	}

	private void savePurchases(List<String> purchasedSkus) {
		String key = simulation ? "market_pref_simulation_purchases" : "market_pref_purchases";
		// Each SKU is followed by a comma, so [a, b] is stored as "a,b,"; null stores an empty
		// string.
		String strList = purchasedSkus != null ? "" : "";

		if (purchasedSkus != null) {
			for (String sku : purchasedSkus) {
				strList += sku + ",";
			}
		}

		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putString(key, strList);
		editor.commit();
	}

	private boolean startPurchase(Activity activity, final String itemSKU, boolean subscription) {
		boolean purchaseStarted = false;

		if (!simulation) {
			boolean startPurchase = false;

			synchronized (this) {
				// Checked in order so the log names the first reason a purchase is refused.
				if (!setupSucceeded || disposed) {
					Log2.log("KF Market", "Failed to purchase item [" + itemSKU + "], market not supported");
				} else if(subscription && !subscriptionsSupported) {
					Log2.log("KF Market", "Failed to purchase subscription item [" + itemSKU + "], subscriptions are not supported!");
				} else if (!canPurchase()) {
					Log2.log("KF Market", "Failed to purchase item [" + itemSKU + "], purchases not allowed");
				} else {
					Log2.log("KF Market", "Begin purchase of item [" + itemSKU + "]");
					startPurchase = true;
					// Remembered so onPurchaseFinished knows which preference key the bought SKU
					// belongs to.
					subscriptionPurchase = subscription;
					purchaseInProgress = true;
					purchaseStarted = true;
					notifyListener();
				}
			}

			// The launch runs outside the lock; a thrown exception is reported through the
			// handler, since the caller already gets true.
			if (startPurchase) {
				try {
					helper.launchPurchase(activity, itemSKU, subscription, 2001, this);
				} catch (Exception e) {
					handler.post(new PurchaseErrorTask(this, e));
				}
			}
		} else {
			Log2.log("KF Market", "Simulation purchase of item [" + itemSKU + "]");
			// Simulated purchases are recorded at once, and the listener gets true only if the SKU
			// was not already stored.
			if (subscription) {
				synchronized (this) {
					List<String> purchases = loadSubscriptions();

					if (!purchases.contains(itemSKU)) {
						purchases.add(itemSKU);
						saveSubscriptions(purchases);
						purchaseStarted = true;
					}
				}
				listener.onPurchaseResult(itemSKU, purchaseStarted);
			} else {
				synchronized (this) {
					List<String> purchases = loadPurchases();

					if (!purchases.contains(itemSKU)) {
						purchases.add(itemSKU);
						savePurchases(purchases);
						purchaseStarted = true;
					}
				}
				listener.onPurchaseResult(itemSKU, purchaseStarted);
			}
			// In simulation the caller gets true whether or not the SKU was new.
			purchaseStarted = true;
		}

		return purchaseStarted;
	}

	private void saveSubscriptions(List<String> purchasedSkus) {
		String key = simulation ? "market_pref_simulation_subscription_purchases" : "market_pref_subscription_purchases";
		String strList = purchasedSkus != null ? "" : "";

		if (purchasedSkus != null) {
			for (String sku : purchasedSkus) {
				strList += sku + ",";
			}
		}

		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putString(key, strList);
		editor.commit();
	}

	final synchronized void notifyListener() {
		// Simulation always enables purchases; otherwise only after setup finished with no query
		// or purchase running. Unlike canPurchase it does not look at setupSucceeded or disposed.
		listener.setPurchaseEnabled(simulation || (setupFinished && !inventoryInProgress && !purchaseInProgress));
	}

	private List<String> loadPurchases() {
		String key = simulation ? "market_pref_simulation_purchases" : "market_pref_purchases";
		String strList = getPreferences().getString(key, "");
		// split drops trailing empty strings, so "a,b," yields [a, b]; an empty stored value
		// yields one empty item, filtered below.
		String items[] = strList.split(",");
		List<String> purchasedSkus = new ArrayList<String>();

		for (int i = 0; i < items.length; ++i) {
			if (!TextUtils.isEmpty(items[i])) {
				purchasedSkus.add(items[i]);
			}
		}

		return purchasedSkus;
	}

	private List<String> loadSubscriptions() {
		String key = simulation ? "market_pref_simulation_subscription_purchases" : "market_pref_subscription_purchases";
		String strList = getPreferences().getString(key, "");
		String items[] = strList.split(",");
		List<String> purchasedSkus = new ArrayList<String>();

		for (int i = 0; i < items.length; ++i) {
			if (!TextUtils.isEmpty(items[i])) {
				purchasedSkus.add(items[i]);
			}
		}

		return purchasedSkus;
	}

	private SharedPreferences getPreferences() {
		// Every session in the process reads and writes the same preference file.
		return context.getSharedPreferences("MarketPrefs", Market.prefsMode);
	}

	public synchronized void dispose() {
		if (!disposed) {
			Log2.log("KF Market", "Disposing of the market");

			// Dropping pending callbacks keeps queued setup or refresh tasks from running after
			// disposal.
			handler.removeCallbacksAndMessages(null);

			if (!simulation) {
				try {
					helper.dispose();
				} catch (Exception e) {
				}
			}

			disposed = true;
		}
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		boolean queryInventory = false;
		boolean notifyMarket = false;

		synchronized (this) {
			// Marked finished even on failure, so listener enabling no longer waits on setup.
			setupFinished = true;

			setupSucceeded = result.isSuccess();
			if (!disposed && setupSucceeded) {
				// Skipped if a refresh or purchase already started; onRestoreComplete still fires.
				if (!inventoryInProgress && !purchaseInProgress) {
					inventoryInProgress = true;
					queryInventory = true;
					restorePending = true;
					notifyListener();
				}
				notifyMarket = true;
			}
		}

		// Listener calls happen outside the lock, so they can call back into the session without
		// blocking.
		listener.onSetupResult(setupSucceeded);

		if (notifyMarket) {
			// Sent before the inventory query starts, and only when setup succeeded on a live
			// session.
			listener.onRestoreComplete();

			if (queryInventory) {
				try {
					helper.queryInventory(true, false, this);
				} catch (Exception e) {
					handler.post(new SetupErrorTask(this, e));
				}
			}
		}
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		String productId = null;

		synchronized (this) {
			// A failed or missing purchase stores nothing but still clears the in-progress flags
			// below.
			if (result.isSuccess() && purchase != null) {
				if (subscriptionPurchase) {
					List<String> subscriptions = loadSubscriptions();

					if (!subscriptions.contains(purchase.getSku())) {
						subscriptions.add(purchase.getSku());
						saveSubscriptions(subscriptions);
					}
				} else {
					List<String> items = loadPurchases();

					if (!items.contains(purchase.getSku())) {
						items.add(purchase.getSku());
						savePurchases(items);
					}
				}
			}
			purchaseInProgress = false;
			subscriptionPurchase = false;
			notifyListener();

			// May be null when the helper returns no purchase, and the listener receives it as is.
			productId = purchase != null ? purchase.getSku() : null;
		}
		listener.onPurchaseResult(productId, result.isSuccess());
	}

	@Override
	public void onInventoryFinished(BillingResult result, Inventory inv) {
		// With subscriptions a refresh takes two callbacks: the first (restorePending true) stores
		// purchases and starts the subscriptions query, the second stores subscriptions and
		// reports. If purchases succeed but subscriptions fail, the listener gets false.
		if (subscriptionsSupported) {
			boolean queryInventory = false;
			boolean finished = false;
			
			boolean success = false;

			synchronized (this) {
				if (restorePending) {
					currentResult = result;

					this.restorePending = false;
					queryInventory = true;

					if (result.isSuccess()) {
						if (inv != null) {
							// Replaces the whole stored list with the query result, so SKUs absent
							// from it are dropped; a failed query leaves the old list.
							savePurchases(inv.getPurchasedSkus());
						} else {
							savePurchases(null);
						}
					}
				} else {
					if (result.isSuccess()) {
						if (inv != null) {
							saveSubscriptions(inv.getPurchasedSkus());
						} else {
							saveSubscriptions(null);
						}
					}

					finished = true;
					inventoryInProgress = false;
					notifyListener();
					// Both queries must succeed; with no stored first result the refresh counts as
					// failed.
					success = currentResult != null ? (currentResult.isSuccess() && result.isSuccess()) : false;
					currentResult = null;
				}
			}

			if (queryInventory) {
				try {
					helper.queryInventory(true, true, this);
				} catch (Exception e) {
					handler.post(new SubscriptionErrorTask(this, e));
				}
			}

			if (finished) {
				listener.onInventoryResult(success);
			}
		} else {
			synchronized (this) {
				if (result.isSuccess()) {
					if (inv != null) {
						savePurchases(inv.getPurchasedSkus());
					} else {
						savePurchases(null);
					}
				}
				this.inventoryInProgress = false;
				// Cleared here as well so the next refresh starts from the purchases query.
				this.restorePending = false;
				notifyListener();
			}
			listener.onInventoryResult(result.isSuccess());
		}
	}

	/**
	 * Returns false in simulation, after dispose, or when the helper throws; exceptions are
	 * swallowed.
	 */
	public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean success = false;

		if (!simulation) {
			if (!disposed) {
				try {
					success = helper.handleActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
				}
			}
		}

		return success;
	}

	public boolean purchase(Activity activity, String SKU) {
		return startPurchase(activity, SKU, false);
	}

	public synchronized boolean canPurchase() {
		// Simulation bypasses setup state but not disposal.
		return !disposed && (simulation || (setupFinished && setupSucceeded && !inventoryInProgress && !purchaseInProgress));
	}

	public synchronized List<String> getPurchases() {
		return loadPurchases();
	}

	/**
	 * This is an update function.  Call this to get updated information on the market
	 */
	public void refreshInventory() {
		// Only the disposed flag is read here; the posted task rechecks the other conditions when
		// it runs.
		boolean isDisposed;

		synchronized (this) {
			isDisposed = disposed;
		}

		if (isDisposed) {
			// Reported at once on the caller's thread rather than through the handler.
			listener.onInventoryResult(false);
		} else {
			if (!simulation) {
				handler.post(new InventoryRefreshTask(this));
			} else {
				handler.post(new SimulatedInventoryTask(this));
			}
		}
	}
}
