/*
 * Checks the sticker widget's type setting and its purchase gate through WidgetHost. While unpaid,
 * tapping the type preference starts the promo screen for a result instead of opening a choice
 * dialog, and OK keeps sticker 1. When owned, the type list sets sticker 2, a click on the widget
 * reopens its settings, and a restarted service restores the chosen type. tearDown destroys the
 * services and resets billing ownership so the owned state does not carry into other tests.
 */
package syvavo.ironman3wp.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import syvavo.ironman3wp.R;
import syvavo.ironman3wp.market.PromoActivity;
import valrarix.market.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class StickerAppWidgetTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh host and service map.
	 */
	WidgetHost host = new WidgetHost();

	@After
	public void tearDown() {
		host.destroy();
		BillingHelper.reset();
	}

	int image(int id) {
		ImageView image = (ImageView) host.view(id).findViewById(R.id.appwidget_sticker_image);
		// Reads which drawable resource the ImageView's drawable was created from, so tests can
		// compare it with R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void unpaidTypeListIsLockedAndOkPlacesSticker1() {
		Tracker tracker = GoogleAnalytics.getInstance(host.app).getTracker("UA-00000000-0");
		// The tracker's hits are cleared first so the contains check below sees only this test's
		// events.
		tracker.hits.clear();
		int id = host.add(StickerAppWidgetProvider.class, R.layout.appwidget_sticker);
		StickerAppWidgetConfigurationActivity activity = host.configure(StickerAppWidgetConfigurationActivity.class, id);

		ClockAppWidgetTest.clickPreference(activity, "pref_appwidget_sticker_type");
		// No dialog shows that the locked type list never opened.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PromoActivity.class.getName(), promo.intent.getComponent().getClassName());
		// The promo screen is started for a result with launch mode 3.
		assertEquals(3, promo.intent.getIntExtra("promoactivitylaunchmode", 0));
		assertTrue(tracker.hits.toString(), tracker.hits.contains("event|SETTINGS_INTERACTION|Widget Location Purchase|widget location launch|0"));

		host.ok(activity);
		assertEquals(R.drawable.appwidget_sticker_1, image(id));
	}

	@Test
	public void ownedStickerTakesAnotherTypeKeepsItAndOpensItsSettings() {
		BillingHelper.setOwned("ironman3_widget_sticker", true);
		int id = host.addConfigured(StickerAppWidgetProvider.class, R.layout.appwidget_sticker, StickerAppWidgetConfigurationActivity.class);
		assertEquals(R.drawable.appwidget_sticker_1, image(id));

		// A click on the sticker opens its settings screen for that widget.
		host.click(id, R.id.appwidget_sticker_image);
		Intent settings = shadowOf(host.app).getNextStartedActivity();
		assertEquals(StickerAppWidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		StickerAppWidgetConfigurationActivity activity = host.open(StickerAppWidgetConfigurationActivity.class, settings);
		ClockAppWidgetTest.clickPreference(activity, "pref_appwidget_sticker_type");
		// Position 1 is the second list item, which the assert below ties to appwidget_sticker_2.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		host.ok(activity);
		assertEquals(R.drawable.appwidget_sticker_2, image(id));

		// Killed and restarted, the service brings the widget back with its type.
		StickerAppWidgetService service = host.restart(StickerAppWidgetService.class);
		// The restart passes no intent, so the type "2" has to come from what the service kept
		// before it was destroyed.
		assertEquals("2", ((StickerAppWidget) service.getWidget(id)).stickerType);
	}
}
