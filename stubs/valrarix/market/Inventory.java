/*
 * Stand-in for the inventory of Google Play's billing client, which can't be had here. It holds
 * only the owned SKUs.
 */
package valrarix.market;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<String> purchasedSkus;

	public Inventory(List<String> purchasedSkus) {
		this.purchasedSkus = new ArrayList<String>(purchasedSkus);
	}

	public List<String> getPurchasedSkus() {
		return new ArrayList<String>(purchasedSkus);
	}
}
