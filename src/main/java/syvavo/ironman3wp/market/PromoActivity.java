/*
 * Runs the store screen. It registers with the billing layer, builds a pager of promo pages, and
 * keeps those pages in step with what the user owns. Each market callback that can change
 * ownership calls refreshPages, which lets the adapter drop pages that isItemLocked now reports as
 * owned and then redraws the indicator. Pages, arrows and the page listener log user actions
 * through trackEvent, and purchase buttons go through launchPurchase. A successful purchase sets
 * RESULT_OK for whichever screen opened the store.
 */
package syvavo.ironman3wp.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import syvavo.ironman3wp.JarvisAnnouncer;
import syvavo.ironman3wp.R;

import valrarix.market.Market;
import valrarix.market.MarketListener;

import java.util.Calendar;
import java.util.List;

/**
 * The store: a pager with one page per promo kind whose item is not owned. Launch mode 2 comes
 * from the clock widget's settings and opens at the clock widget page. Every other mode opens at
 * the first page: 1 from the wallpaper settings, and 3 from the sticker widget's settings, which
 * has no page of its own.
 */
public class PromoActivity extends FragmentActivity implements MarketListener {
    protected ViewPager pager;
    /**
     * Keeps every added kind in entries and shows only some of them; toVisibleIndex maps an entry
     * index to a pager position.
     */
    protected PromoPagerAdapter pagerAdapter;
    /**
     * Page count of the last PageIndicatorUpdater run. -1 until the first run, so that run always
     * picks the indicator row.
     */
    protected int lastPageCount = -1;
    /**
     * Raised by the arrows so that the page change they cause is not tracked as a swipe. The page
     * change listener clears it.
     */
    protected boolean suppressSwipe = false;
    /**
     * The analytics tracker that every trackEvent call goes through.
     */
    protected Tracker tracker;
    /**
     * Speaks the clock widget sample; reset in onDestroy.
     */
    protected JarvisAnnouncer announcer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo);

        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
        announcer = new JarvisAnnouncer(this);
        // Registered before the pages are added, because isItemLocked reads this session's
        // purchases.
        Market.register(this, this, getString(R.string.promo_billing_key));

        // With no extra the mode is 1, the one used from the wallpaper settings.
        int launchMode = getIntent().getIntExtra("promoactivitylaunchmode", 1);
        int startPage = 0;

        pager = (ViewPager)findViewById(R.id.promo_pager);
        pagerAdapter = new PromoPagerAdapter(this, getSupportFragmentManager());
        // Pages are added in enum order, so the pager shows them in PromoType order.
        for (PromoType kind : PromoType.values()) {
            if (kind != PromoType.None) {
                pagerAdapter.addPage(kind);
                // An owned clock widget has no page, and the store then opens at the first page.
                if (kind == PromoType.ClockWidget && launchMode == 2) {
                    // entries.size() - 1 is the entry just added for the clock widget; the 0 is
                    // the position used when that entry is hidden.
                    startPage = pagerAdapter.toVisibleIndex(pagerAdapter.entries.size() - 1, 0);
                }
            }
        }
        pager.setAdapter(pagerAdapter);
        // false skips the scroll animation, so the store simply appears at the start page.
        pager.setCurrentItem(startPage, false);
        // Attached after the start page is set, so opening at a page is not tracked as a swipe.
        pager.setOnPageChangeListener(new PromoPageChangeListener(this, startPage));
        // This first run sees lastPageCount -1, so the indicator is chosen for the initial page
        // count.
        new PageIndicatorUpdater(this).run();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two setups made in onCreate: the announcer and the market registration.
        announcer.reset();
        Market.release(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The market takes its own request (2001, the purchase flow) and leaves the rest.
        if (!Market.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void trackEvent(String action, String label) {
        // All store events share one category, and their value is always 0.
        tracker.sendEvent("IRONMAN_STORE_INTERACTION", action, label, 0L);
    }

    public void launchPurchase(String sku) {
        // This activity is passed as the listener, so the outcome arrives in onPurchaseResult.
        Market.purchase(this, this, sku);
    }

    /**
     * The clock widget's sample: the current time, spoken as the widget speaks it with its
     * default 12-hour setting.
     */
    public void onListenClicked() {
        announcer.speakTime(Calendar.getInstance(), false);
    }

    /**
     * True while the item is not owned, which is when its page is shown. An item is owned through
     * its own SKU or the unlock-all SKU. The keyboard, Cap2 and Marvel pages promote other
     * products, which this store can't own, so they always show.
     */
    public boolean isItemLocked(PromoType kind) {
        // Read on every call, so the answer follows the latest purchases the market has reported.
        List<String> purchases = Market.getPurchases(this);

        switch (kind) {
        case IronPatriot:
            // Owning only ironman3_unlock_all makes both this and ClockWidget return false, so
            // both pages go.
            return !purchases.contains("ironman3_wallpaper2") && !purchases.contains("ironman3_unlock_all");
        case ClockWidget:
            return !purchases.contains("ironman3_widget_clock") && !purchases.contains("ironman3_unlock_all");
        case Keyboard:
        case Cap2:
        case Marvel:
            return true;
        default:
            // None has no page and counts as not locked.
            return false;
        }
    }

    /**
     * Shows only the pages whose item is still not owned and redraws the dots and arrows for the
     * new count. A page removed before the current one moves the pager, which is no swipe.
     */
    void refreshPages() {
        suppressSwipe = true;
        pagerAdapter.refreshEnabled();
        // Cleared again in case no page change fired, so the next real swipe is still tracked.
        suppressSwipe = false;
        new PageIndicatorUpdater(this).run();
    }

    /**
     * MarketListener callbacks the store has no use for are left empty.
     */
    public void onSetupResult(boolean ok) {
    }

    /**
     * The inventory query brings the owned items, so pages bought elsewhere go away.
     */
    public void onInventoryResult(boolean ok) {
        refreshPages();
    }

    /**
     * A bought item tells the caller (request 4001) that purchases changed. A failed or cancelled
     * purchase leaves the result as it was.
     */
    public void onPurchaseResult(String purchase, boolean ok) {
        if (ok) {
            // The result is never set back, so one successful purchase still counts if a later one
            // fails.
            setResult(RESULT_OK);
        }
        refreshPages();
    }

    public void setPurchaseEnabled(boolean enabled) {
    }

    public void onRestoreComplete() {
    }
}
