package valrarix.market;

/**
 * Posted when the purchase flow could not be launched. It clears the purchase flags and reports a
 * failed purchase with a null SKU.
 */
class PurchaseErrorTask implements Runnable {

	final MarketSession owner;
	final Exception     error;

	PurchaseErrorTask(MarketSession owner, Exception error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public void run() {
		Log2.log("KF Market", "Failed to launch purchase flow: " + error);
		synchronized (owner) {
			owner.purchaseInProgress = false;
			owner.subscriptionPurchase = false;
			owner.notifyListener();
		}
		owner.listener.onPurchaseResult(null, false);
	}
}
