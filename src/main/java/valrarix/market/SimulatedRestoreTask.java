/*
 * Reaches the session through the setup task, notifies it, then reports a successful inventory to
 * its listener.
 */
package valrarix.market;

/**
 * Ends simulated setup: the stored simulated purchases stand as the inventory.
 */
class SimulatedRestoreTask implements Runnable {

	final SimulatedSetupTask task;

	SimulatedRestoreTask(SimulatedSetupTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.notifyListener();
		task.owner.listener.onInventoryResult(true);
	}
}
