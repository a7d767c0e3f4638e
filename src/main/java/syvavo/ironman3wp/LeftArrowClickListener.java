/*
 * Handles a tap on the tutorial's left arrow. It logs the tap and sets arrowClicked so the page
 * change is not also logged as a swipe. It then moves the pager to one before the page captured
 * when this listener was made.
 */
package syvavo.ironman3wp;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener {

    final PaginationUpdater paginationUpdater;

    private final int pageIndex;

    LeftArrowClickListener(PaginationUpdater updater, int currentItem) {
        paginationUpdater = updater;
        pageIndex = currentItem;
    }

    @Override
    public void onClick(View view) {
        paginationUpdater.activity.tracker.sendEvent(
                "IRONMAN_STORE_INTERACTION", "Click Left Arrow", "goto left item", 0L);
        paginationUpdater.activity.arrowClicked = true;
        paginationUpdater.activity.pager.setCurrentItem(pageIndex - 1);
    }
}
