/*
 * Stand-in for the setup callback of Google Play's billing client, which can't be had here.
 */
package valrarix.market;

public interface SetupListener {

	void onSetupFinished(BillingResult result);
}
