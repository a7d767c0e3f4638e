package valrarix.market;

/**
 * Callbacks arrive on the main thread or on the caller's thread.
 */
public interface MarketListener {

	/** Function called after the Market finishes loading
	 */
	public void onSetupResult(boolean ok);

	/** Function called when an inventory query finishes
	 */
	public void onInventoryResult(boolean ok);

	/** Function called when the Market finalizes a purchase
	 */
	public void onPurchaseResult(String purchase, boolean ok);

	/**
	 * Called under the session lock on every busy-state change. A purchase result may carry a null
	 * SKU.
	 */
	public void setPurchaseEnabled(boolean enabled);
	
	public void onRestoreComplete();
}
