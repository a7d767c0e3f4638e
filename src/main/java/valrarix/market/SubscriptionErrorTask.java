/*
 * Logs the failure, then under the session's lock clears the in-progress flag, drops currentResult
 * and notifies, leaving restorePending as it is; the failure is reported to the listener after the
 * lock.
 */
package valrarix.market;

/**
 * Posted when the subscription phase of a query could not be started. It drops the item result
 * kept for that phase, clears the query flag and reports a failed inventory.
 */
class SubscriptionErrorTask implements Runnable {

	final MarketSession owner;
	final Exception     error;

	SubscriptionErrorTask(MarketSession owner, Exception error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		Log2.log("KF Market", "Subscription inventory query failed: " + error);
		synchronized (owner) {
			owner.inventoryInProgress = false;
			owner.currentResult = null;
			owner.notifyListener();
		}
		owner.listener.onInventoryResult(false);
	}
}
