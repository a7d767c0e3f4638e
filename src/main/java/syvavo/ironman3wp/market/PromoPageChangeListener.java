/*
 * Page change listener for the store pager. It keeps the last selected position itself, seeded
 * with the store's opening page, so the first swipe is compared against the page that was actually
 * shown.
 */
package syvavo.ironman3wp.market;

import android.support.v4.view.ViewPager;

/**
 * Tracks each page change as a swipe, unless an arrow raised suppressSwipe for it, and refreshes
 * the dots and arrows for the new page.
 */
class PromoPageChangeListener implements ViewPager.OnPageChangeListener {
    final PromoActivity activity;
    private int position;

    PromoPageChangeListener(PromoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onPageSelected(int newPosition) {
        if (!activity.suppressSwipe) {
            // Moving from position 1 to 2 logs Swipe Right; a reselected position logs nothing.
            if (newPosition > position) {
                activity.trackEvent("Swipe Right", "goto right item");
            }
            else if (newPosition < position) {
                activity.trackEvent("Swipe Left", "goto left item");
            }
        }
        // Cleared here so that one arrow press suppresses only the change it caused.
        activity.suppressSwipe = false;
        // Updated even when suppressed, so the next swipe is compared with where the pager really
        // is.
        position = newPosition;
        new PageIndicatorUpdater(activity).run();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
