/*
 * Stand-in for the purchase callback of Google Play's billing client, which can't be had here.
 */
package valrarix.market;

public interface PurchaseListener {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
