/*
 * Reports a successful inventory straight to the session's listener, with no query, lock or flag
 * change.
 */
package valrarix.market;

/**
 * A simulated refresh: the stored simulated purchases are the inventory, so it always succeeds.
 */
class SimulatedInventoryTask implements Runnable {

	final MarketSession owner;

	SimulatedInventoryTask(MarketSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listener.onInventoryResult(true);
	}
}
