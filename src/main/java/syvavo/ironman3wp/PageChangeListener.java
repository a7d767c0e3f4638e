/*
 * Reacts to the tutorial pager selecting a page. It refreshes the pagination views and logs a
 * swipe left or right by comparing the new position with the activity's stored currentPage. It
 * then stores the new position. The arrowClicked flag, shared with the arrow listeners, keeps
 * arrow-driven moves from also being logged as swipes.
 */
package syvavo.ironman3wp;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final TutorialActivity activity;

    PageChangeListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updatePagination();
        // Moves made by the arrow clicks are not also logged as swipes. The flag is then cleared.
        if (!activity.arrowClicked) {
            if (position < activity.currentPage) {
                activity.tracker.sendEvent("IRONMAN_STORE_INTERACTION", "Swipe Left", "goto left item", 0L);
            } else if (position > activity.currentPage) {
                activity.tracker.sendEvent("IRONMAN_STORE_INTERACTION", "Swipe Right", "goto right item", 0L);
            }
        }
        activity.arrowClicked = false;
        activity.currentPage = position;
    }
}
