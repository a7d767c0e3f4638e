/*
 * Stand-in for the inventory callback of Google Play's billing client, which can't be had here.
 */
package valrarix.market;

public interface InventoryListener {

	void onInventoryFinished(BillingResult result, Inventory inventory);
}
