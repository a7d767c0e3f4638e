/*
 * Runs on the session's handler to start a real inventory refresh: under the session lock it
 * claims the inventory slot only when the session is live, set up and idle, then queries outside
 * the lock.
 */
package valrarix.market;

class InventoryRefreshTask implements Runnable {

	final MarketSession owner;

	InventoryRefreshTask(MarketSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean refreshInventory = false;

		synchronized (owner) {
			if (!owner.disposed && owner.setupFinished && !owner.inventoryInProgress && !owner.purchaseInProgress) {
				Log2.log("KF Market", "Begin market refreshInventory() query");
				owner.inventoryInProgress = true;
				// Tells onInventoryFinished that the next result is the purchases query.
				owner.restorePending = true;
				owner.notifyListener();
				refreshInventory = true;
			}
		}

		// When the session was busy or not ready, nothing happens and the listener gets no
		// callback.
		if (refreshInventory) {
			try {
				owner.helper.queryInventory(true, false, owner);
			} catch (Exception e) {
				Log2.log("KF Market", "Failed to execute IabHelper.queryInventoryAsync()");
				owner.handler.post(new InventoryErrorTask(this, e));
			}
		}
	}
}
