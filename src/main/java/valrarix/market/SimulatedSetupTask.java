/*
 * Reports the simulated setup result and restore completion to the listener on the handler thread,
 * then posts the simulated restore step.
 */
package valrarix.market;

class SimulatedSetupTask implements Runnable {

	final MarketSession owner;

	SimulatedSetupTask(MarketSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Log2.log("KF Market", "Simulated market send onBillingSupportedResponse() and onFirstRestoreTransactions()");
		owner.listener.onSetupResult(owner.setupSucceeded);
		owner.listener.onRestoreComplete();
		
		owner.handler.post(new SimulatedRestoreTask(this));
	}
}
