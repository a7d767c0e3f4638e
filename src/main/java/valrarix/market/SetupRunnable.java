/*
 * Calls the helper's startSetup with the session as its callback; any exception instead ends setup
 * at once with an ERROR result carrying the exception's text.
 */
package valrarix.market;

/**
 * Starts the helper's setup on the main thread. If the helper throws, setup ends as failed.
 */
class SetupRunnable implements Runnable {

	final MarketSession owner;

	SetupRunnable(MarketSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.helper.startSetup(owner);
		} catch (Exception e) {
			Log2.log("KF Market", "Failed to execute IabHelper.startSetup()");
			owner.onSetupFinished(new BillingResult(BillingResult.ERROR, e.toString()));
		}
	}
}
