/*
 * Moves the pager back one page from the position PageIndicatorUpdater saw when it built this
 * listener, after it records the click and sets the activity's suppressSwipe flag.
 */
package syvavo.ironman3wp.market;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener {
    final PageIndicatorUpdater updater;
    private final int position;

    LeftArrowClickListener(PageIndicatorUpdater updater, int position) {
        this.updater = updater;
        this.position = position;
    }

    public void onClick(View v) {
        updater.activity.trackEvent("Click Left Arrow", "goto left item");
        updater.activity.suppressSwipe = true;
        updater.activity.pager.setCurrentItem(position - 1);
    }
}
