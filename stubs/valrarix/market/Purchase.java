/*
 * Stand-in for a purchase of Google Play's billing client, which can't be had here. It carries
 * only the SKU.
 */
package valrarix.market;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
