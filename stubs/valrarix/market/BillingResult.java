/*
 * Stand-in for the result type of Google Play's billing client, which can't be had here. Only
 * the members MarketSession and its tasks use.
 */
package valrarix.market;

public class BillingResult {

	/** Response codes of Play's billing service. */
	public static final int OK            = 0;
	public static final int USER_CANCELED = 1;
	public static final int ERROR         = 6;

	private final int    response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
