/*
 * Handles the right arrow when there are two pages: it records the click, sets the activity's
 * suppressSwipe, and moves the pager to the position captured at creation plus one.
 */
package syvavo.ironman3wp.market;

import android.view.View;

class RightArrow2ClickListener implements View.OnClickListener {
    final PageIndicatorUpdater updater;
    private final int position;

    RightArrow2ClickListener(PageIndicatorUpdater updater, int position) {
        this.updater = updater;
        this.position = position;
    }

    public void onClick(View v) {
        updater.activity.trackEvent("Click Right Arrow", "goto right item");
        updater.activity.suppressSwipe = true;
        updater.activity.pager.setCurrentItem(position + 1);
    }
}
