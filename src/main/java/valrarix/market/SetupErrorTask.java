/*
 * Logs the failure, then under the session's lock clears both the inventory and restore flags and
 * notifies, then reports a failed inventory.
 */
package valrarix.market;

/**
 * Posted when an inventory query (the one that follows setup, or a refresh) could not be started.
 * It clears the query flags and reports a failed inventory.
 */
class SetupErrorTask implements Runnable {

	final MarketSession owner;
	final Exception     error;

	SetupErrorTask(MarketSession owner, Exception error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		Log2.log("KF Market", "Inventory query failed: " + error);
		synchronized (owner) {
			owner.inventoryInProgress = false;
			owner.restorePending = false;
			owner.notifyListener();
		}
		// Reported only after the lock is released.
		owner.listener.onInventoryResult(false);
	}
}
