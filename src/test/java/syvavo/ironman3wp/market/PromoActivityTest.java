/*
 * Tests the promo pager screen: how many pages it has, which page opens first, the indicator dots
 * and arrows, the purchase buttons and the tracker events they send. open builds and resumes the
 * activity with a launch mode extra and remembers it, so tearDown can release each one from
 * Market. hits is the tracker's recorded event list; it is cleared, along with billing ownership,
 * before and after each test so counts start at zero.
 */
package syvavo.ironman3wp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import syvavo.ironman3wp.R;
import valrarix.market.BillingHelper;
import valrarix.market.Market;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {
    /**
     * Events are recorded as event|category|action|label|value strings; this prefix covers the
     * first two fields.
     */
    static final String CATEGORY = "event|IRONMAN_STORE_INTERACTION|";
    final List<PromoActivity> opened = new ArrayList<PromoActivity>();
    /**
     * The list is taken once per test instance and cleared in setUp and tearDown, not replaced.
     */
    final List<String> hits = GoogleAnalytics.getInstance(null).getTracker("UA-00000000-0").hits;

    @Before
    public void setUp() {
        hits.clear();
        BillingHelper.reset();
    }

    @After
    public void tearDown() {
        for (PromoActivity activity : opened) {
            // Every activity opened by the test is released, including the one replaced when a
            // test opens a second.
            Market.release(activity);
        }
        BillingHelper.reset();
        hits.clear();
    }

    /** Opened as WallpaperSettings (and the clock widget's settings with mode 2) open it. */
    PromoActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class)
                .putExtra("promoactivitylaunchmode", mode);
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
        opened.add(activity);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The layout has one indicator row per page count from 2 to 9, and only the row for count may
     * be visible. In it, dot lit (counted from 1) uses pagination_on and every other dot
     * pagination_off. With count 5 and lit 2: promo_page_indicator_5 visible, promo_page_5_2 on,
     * and 5_1 and 5_3 to 5_5 off.
     */
    static void assertDots(Activity activity, int count, int lit) {
        for (int n = 2; n <= 9; n++) {
            // The ids are looked up by name because the names are built from the numbers.
            int row = activity.getResources().getIdentifier("promo_page_indicator_" + n, "id", activity.getPackageName());
            assertEquals("row " + n, n == count ? View.VISIBLE : View.GONE, activity.findViewById(row).getVisibility());
        }
        for (int m = 1; m <= count; m++) {
            int id = activity.getResources().getIdentifier("promo_page_" + count + "_" + m, "id", activity.getPackageName());
            ImageView dot = (ImageView)activity.findViewById(id);
            assertEquals("dot " + m, m == lit ? R.drawable.pagination_on : R.drawable.pagination_off,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void unpaidShowsFivePagesAndTracksArrowMovesApartFromSwipes() {
        PromoActivity activity = open(1);
        assertEquals(5, activity.pagerAdapter.getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertDots(activity, 5, 1);
        // The left arrow is hidden on the first page and shows once the pager has moved.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.promo_arrow_left).getVisibility());

        activity.findViewById(R.id.promo_arrow_right).performClick();
        idle();
        assertEquals(1, activity.pager.getCurrentItem());
        assertDots(activity, 5, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_arrow_left).getVisibility());
        // One arrow click gives exactly one event.
        assertEquals(1, hits.size());
        assertEquals(CATEGORY + "Click Right Arrow|goto right item|0", hits.get(0));

        // A swipe ends in the pager selecting the next page by itself.
        activity.pager.setCurrentItem(2);
        idle();
        assertDots(activity, 5, 3);
        assertEquals(2, hits.size());
        // The same move made by the pager itself is recorded as a swipe, not as an arrow click.
        assertEquals(CATEGORY + "Swipe Right|goto right item|0", hits.get(1));
    }

    @Test
    public void ironPatriotBuyAsksBillingAndAnOwnedItemLosesItsPage() {
        PromoActivity activity = open(1);
        activity.findViewById(R.id.purchase_ironpatriot).performClick();
        assertEquals(CATEGORY + "Click Purchase Button|click purchase iron patriot|0", hits.get(0));
        // The purchase flow is under way until the billing answer comes back through the
        // activity result.
        assertFalse(Market.canPurchase(activity));
        // The cancelled billing result ends the purchase flow, so buying is allowed again.
        activity.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        assertTrue(Market.canPurchase(activity));
        idle();
        // A cancelled purchase leaves the pages as they were and returns RESULT_CANCELED.
        assertEquals(5, activity.pagerAdapter.getCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Once ironman3_wallpaper2 is owned its page is dropped: four pages, indicator row 4, and
        // no purchase_ironpatriot view.
        BillingHelper.setOwned("ironman3_wallpaper2", true);
        activity = open(1);
        assertEquals(4, activity.pagerAdapter.getCount());
        assertDots(activity, 4, 1);
        assertNull(activity.findViewById(R.id.purchase_ironpatriot));
        assertNotNull(activity.findViewById(R.id.purchase_clock_widget));
    }

    @Test
    public void clockWidgetModeOpensAtItsPageWhoseListenButtonSpeaksTheTime() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The same media player hooks WidgetHost uses, so the clip played can be named.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        PromoActivity activity = open(2);
        // Mode 2 opens on page index 1, so the second dot is lit.
        assertEquals(1, activity.pager.getCurrentItem());
        assertDots(activity, 5, 2);

        activity.findViewById(R.id.promo_clock_widget_listen).performClick();
        assertFalse(players.isEmpty());
        String first = activity.getResources().getResourceEntryName(players.get(0).getSourceResId());
        // Only the prefix is checked, since the test does not fix which clip plays.
        assertTrue(first, first.startsWith("jarvis_time_"));
        // The player was started, not only created.
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void otherProductsOpenTheirStorePage() {
        PromoActivity activity = open(1);
        // Idling lets the pager settle on page 3 before the cap2 button is looked up.
        activity.pager.setCurrentItem(3);
        idle();
        activity.findViewById(R.id.purchase_cap2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.cap2", store.getDataString());
        // The last event is checked because the page move above also records an event.
        assertEquals(CATEGORY + "Click Purchase Button|click purchase cap2|0", hits.get(hits.size() - 1));
    }
}
