/*
 * Checks, under Robolectric, the MarketListener callbacks that Market and MarketSession produce
 * against the BillingHelper stub, which never sells anything. Each test registers a Recorder and
 * calls Market. It then uses take to run the work the stub posted to the main looper and compares
 * the whole ordered event list. Owned SKUs, pending failures and Market.subscriptionsSupported are
 * static and outlive a test, so tearDown releases both recorders and resets them.
 */
package valrarix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	static final String SKU = "ironman3_widget_clock";

	/**
	 * Each callback becomes one string, so a single assertEquals checks both which callbacks came
	 * and their order.
	 */
	static class Recorder implements MarketListener {
		final List<String> events = new ArrayList<String>();
		public void onSetupResult(boolean ok) { events.add("setup " + ok); }
		public void onInventoryResult(boolean ok) { events.add("inventory " + ok); }
		public void onPurchaseResult(String sku, boolean ok) { events.add("purchase " + sku + " " + ok); }
		public void setPurchaseEnabled(boolean enabled) { events.add("enabled " + enabled); }
		public void onRestoreComplete() { events.add("restore"); }

		List<String> take() {
			// The stub posts every result to the main looper, so without idling take would miss
			// callbacks that are still queued.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> taken = new ArrayList<String>(events);
			events.clear();
			return taken;
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	final Recorder l = new Recorder();
	final Recorder l2 = new Recorder();

	@After
	public void tearDown() {
		Market.release(l);
		Market.release(l2);
		Market.subscriptionsSupported = false;
		BillingHelper.reset();
	}

	@Test
	public void registerRestoresOwningNothingAndPurchaseEndsUnpaid() {
		Market.register(l, app, "key");
		assertEquals(Arrays.asList("enabled false", "setup true", "restore", "enabled true", "inventory true"), l.take());
		assertEquals(Collections.emptyList(), Market.getPurchases(l));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Market.purchase(l, activity, SKU));
		// Checked before take, while the stub's posted cancel is still queued and the purchase
		// flow is still pending.
		assertFalse(Market.canPurchase(l));
		assertEquals(Arrays.asList("enabled false", "enabled true", "purchase " + SKU + " false"), l.take());
		assertEquals(Collections.emptyList(), Market.getPurchases(l));

		// Even a result the purchase screen marks OK buys nothing.
		assertTrue(Market.purchase(l, activity, SKU));
		// The stub claims only the request code of its last launch, which the test expects to be
		// 2001. It reports USER_CANCELED whatever resultCode says. The cancel it queued earlier
		// then finds no listener, so only one purchase event results.
		assertTrue(Market.handleActivityResult(l, 2001, Activity.RESULT_OK, null));
		assertFalse(Market.handleActivityResult(l, 7, Activity.RESULT_OK, null));
		assertEquals(Arrays.asList("enabled false", "enabled true", "purchase " + SKU + " false"), l.take());
		assertEquals(Collections.emptyList(), Market.getPurchases(l));
	}

	@Test
	public void ownedSkuIsListedAfterRefreshAndKeptAcrossSessions() {
		Market.register(l, app, "key");
		l.take();
		BillingHelper.setOwned(SKU, true);
		Market.refreshInventory(l);
		assertEquals(Arrays.asList("enabled false", "enabled true", "inventory true"), l.take());
		assertEquals(Arrays.asList(SKU), Market.getPurchases(l));

		Market.release(l);
		// Read before take, so the list comes from the earlier session while the new session's
		// setup is still queued.
		Market.register(l2, app, "key");
		assertEquals(Arrays.asList(SKU), Market.getPurchases(l2));
		// A SKU no longer owned leaves the list at the next query.
		BillingHelper.setOwned(SKU, false);
		// The stub reads owned SKUs when queryInventory is called, and the test expects that call
		// only from the setup callback run here, after the SKU was unowned.
		l2.take();
		assertEquals(Collections.emptyList(), Market.getPurchases(l2));
	}

	@Test
	public void helperFailuresReachTheListenerAndReenablePurchasing() {
		// startSetup throws, so only setup false is reported and purchasing is never enabled.
		BillingHelper.failNext("setup");
		Market.register(l, app, "key");
		assertEquals(Arrays.asList("setup false"), l.take());
		assertFalse(Market.canPurchase(l));
		assertFalse(Market.purchase(l, Robolectric.buildActivity(Activity.class).get(), SKU));
		Market.release(l);

		BillingHelper.failNext("inventory");
		Market.register(l2, app, "key");
		assertEquals(Arrays.asList("enabled false", "setup true", "restore", "enabled true", "inventory false"), l2.take());

		BillingHelper.failNext("inventory");
		Market.refreshInventory(l2);
		assertEquals(Arrays.asList("enabled false", "enabled true", "inventory false"), l2.take());

		BillingHelper.failNext("purchase");
		assertTrue(Market.purchase(l2, Robolectric.buildActivity(Activity.class).get(), SKU));
		// A launch that throws still makes purchase return true, reports a null SKU and leaves
		// purchasing enabled.
		assertEquals(Arrays.asList("enabled false", "enabled true", "purchase null false"), l2.take());
		assertTrue(Market.canPurchase(l2));
		Market.release(l2);

		// Sessions built while subscriptions are supported query them second.
		Market.subscriptionsSupported = true;
		BillingHelper.setOwned(SKU, true);
		BillingHelper.failNext("subscriptions");
		Market.register(l, app, "key");
		// The items query succeeds and the subscriptions query throws. The result is inventory
		// false, yet the SKU found by the first query is kept.
		assertEquals(Arrays.asList("enabled false", "setup true", "restore", "enabled true", "inventory false"), l.take());
		assertTrue(Market.canPurchase(l));
		assertEquals(Arrays.asList(SKU), Market.getPurchases(l));
	}

	@Test
	public void releaseDisposesAndALaterRefreshFailsAtOnce() {
		Market.register(l, app, "key");
		l.take();
		assertTrue(Market.purchase(l, Robolectric.buildActivity(Activity.class).get(), SKU));
		// Cleared without idling, so the stub's posted cancel stays queued until dispose removes
		// it.
		l.events.clear();
		Market.release(l);
		// The purchase flow pending in the disposed helper never reports.
		assertEquals(Collections.emptyList(), l.take());
		assertNull(Market.getPurchases(l));
		assertFalse(Market.canPurchase(l));

		// Used without Market, so dispose and refreshInventory act on this session alone.
		MarketSession session = new MarketSession(l2, app, "key");
		session.dispose();
		session.refreshInventory();
		// Checked before idling: the disposed helper throws at once, so the failure is reported
		// synchronously, not posted.
		assertEquals(Arrays.asList("inventory false"), l2.events);
		assertEquals(Arrays.asList("inventory false"), l2.take());
	}
}
