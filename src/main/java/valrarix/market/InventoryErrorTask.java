package valrarix.market;

/**
 * Posted when a refresh query could not be started. It clears the query flags and reports a
 * failed inventory.
 */
class InventoryErrorTask implements Runnable {

	final InventoryRefreshTask task;
	final Exception            error;

	InventoryErrorTask(InventoryRefreshTask task, Exception error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public void run() {
		MarketSession owner = task.owner;

		Log2.log("KF Market", "Refresh inventory query failed: " + error);
		synchronized (owner) {
			owner.inventoryInProgress = false;
			owner.restorePending = false;
			owner.notifyListener();
		}
		owner.listener.onInventoryResult(false);
	}
}
