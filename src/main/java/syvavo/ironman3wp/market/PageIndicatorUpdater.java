/*
 * Redraws the promo screen's pager chrome: which row of page dots is shown, which dot is lit, and
 * whether the left and right arrows are visible and can be clicked. run reads the page count from
 * the activity's pagerAdapter and the current item from its pager. It keeps the count in the
 * activity's lastPageCount, so rows are switched only when the count changes. The arrow listeners
 * built here hold the position of this run, so run must be called again after every page or count
 * change, or the dots go stale and the arrows step from an old page.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

class PageIndicatorUpdater implements Runnable {
    /**
     * The activity whose views, pager, adapter and lastPageCount this updater reads and writes;
     * the arrow listeners also reach the pager and suppressSwipe through this field.
     */
    final PromoActivity activity;

    PageIndicatorUpdater(PromoActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs in a fixed order: row visibility, then the left arrow, then the dots and right arrow
     * for the cached count. Every view comes from activity.findViewById, so this must run only
     * after the activity's layout holding these ids is set; otherwise a lookup returns null and
     * the next call on it throws.
     */
    public void run () {
        int itemCount = activity.pagerAdapter.getCount();
        // currentPos is a 0-based pager index; the lit dot and both arrows are all derived from it
        // and from the count.
        int currentPos = activity.pager.getCurrentItem();

        // Show only the indicator row that matches the current page count
        if (itemCount != activity.lastPageCount) {
            // Each test is equality with a different number, so at most one row is visible after
            // this block; each row has its own dot ids, promo_page_N_k.
            activity.findViewById(R.id.promo_page_indicator_2).setVisibility(itemCount == 2 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_3).setVisibility(itemCount == 3 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_4).setVisibility(itemCount == 4 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_5).setVisibility(itemCount == 5 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_6).setVisibility(itemCount == 6 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_7).setVisibility(itemCount == 7 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_8).setVisibility(itemCount == 8 ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.promo_page_indicator_9).setVisibility(itemCount == 9 ? View.VISIBLE : View.GONE);
            // lastPageCount caches the count so the rows are toggled only when it changes. Rows
            // exist only for 2 to 9 pages, so a count of 0, 1 or more than 9 hides every row. The
            // switch below reads lastPageCount, so it must be stored first.
            activity.lastPageCount = itemCount;
        }

        // The left arrow depends only on currentPos and not on the count, so it is set once,
        // before the switch, for every case.
        ImageView leftArrow = (ImageView)activity.findViewById(R.id.promo_arrow_left);

        // At position 0 there is nothing to the left. INVISIBLE keeps the arrow's space in the
        // layout so nothing shifts, and clearing the listener makes taps on that spot do nothing.
        if (currentPos <= 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrow.setOnClickListener(null);
        }
        else {
            leftArrow.setVisibility(View.VISIBLE);
            // Each run makes a new listener holding this currentPos, and a click asks for
            // currentPos - 1; for example, from page 3 it goes to page 2.
            leftArrow.setOnClickListener(new LeftArrowClickListener(this, currentPos));
        }

        // lastPageCount now equals itemCount. Each case lights the dot whose index equals
        // currentPos and hides the right arrow at the last index, count - 1. Example: with 4 pages
        // and currentPos 1, the second promo_page_4 dot is on and the right arrow leads to item 2.
        // With currentPos 3 the right arrow is hidden.
        switch (activity.lastPageCount) {
        // With one page there are no dots and no next page, so only the right arrow is hidden; the
        // left arrow is hidden above when currentPos is 0.
        case 1:
            {
                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                rightArrow.setVisibility(View.INVISIBLE);
                rightArrow.setOnClickListener(null);
            }
            break;
        // Two pages: at currentPos 0 the first dot is lit and the right arrow leads to 1; at
        // currentPos 1 the second dot is lit and the arrow is hidden.
        case 2:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_2_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_2_2);
                // Every dot in the row is set on each run, not only the one that changed, so the
                // dot lit before is turned off without being remembered.
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                // The test is >= rather than ==, so a currentPos past the last index also hides
                // the arrow and no listener points beyond the pages.
                if (currentPos >= 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    // The listener moves to currentPos + 1, so from 0 it goes to 1.
                    rightArrow.setOnClickListener(new RightArrow2ClickListener(this, currentPos));
                }
            }
            break;
        // Three pages: at currentPos 2 only promo_page_3_3 is lit and the right arrow is hidden;
        // at 0 or 1 the arrow leads to 1 or 2.
        case 3:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_3_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_3_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_3_3);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 2) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow3ClickListener(this, currentPos));
                }
            }
            break;
        case 4:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_4_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_4_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_4_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_4_4);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 3) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    // The listener gets the same currentPos that chose the lit dot, so its target
                    // is the page just right of that dot.
                    rightArrow.setOnClickListener(new RightArrow4ClickListener(this, currentPos));
                }
            }
            break;
        // Five pages: at currentPos 2 the middle dot, promo_page_5_3, is lit, the right arrow
        // leads to 3, and the left arrow set above leads to 1.
        case 5:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_5_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_5_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_5_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_5_4);
                ImageView page5 = (ImageView)activity.findViewById(R.id.promo_page_5_5);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page5.setImageResource((currentPos == 4) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 4) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow5ClickListener(this, currentPos));
                }
            }
            break;
        // Six pages, last index 5: from currentPos 4 the right arrow leads to 5, and at 5 it is
        // hidden, as are the left arrow's neighbours past the ends.
        case 6:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_6_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_6_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_6_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_6_4);
                ImageView page5 = (ImageView)activity.findViewById(R.id.promo_page_6_5);
                ImageView page6 = (ImageView)activity.findViewById(R.id.promo_page_6_6);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page5.setImageResource((currentPos == 4) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page6.setImageResource((currentPos == 5) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 5) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow6ClickListener(this, currentPos));
                }
            }
            break;
        // Seven pages: at currentPos 0, promo_page_7_1 is lit, the left arrow is already hidden,
        // and the right arrow leads to 1, so only moving forward is offered.
        case 7:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_7_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_7_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_7_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_7_4);
                ImageView page5 = (ImageView)activity.findViewById(R.id.promo_page_7_5);
                ImageView page6 = (ImageView)activity.findViewById(R.id.promo_page_7_6);
                ImageView page7 = (ImageView)activity.findViewById(R.id.promo_page_7_7);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page5.setImageResource((currentPos == 4) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page6.setImageResource((currentPos == 5) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page7.setImageResource((currentPos == 6) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 6) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow7ClickListener(this, currentPos));
                }
            }
            break;
        // Eight pages: at currentPos 7, promo_page_8_8 is lit and the right arrow is hidden, while
        // the left arrow set above leads back to 6.
        case 8:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_8_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_8_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_8_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_8_4);
                ImageView page5 = (ImageView)activity.findViewById(R.id.promo_page_8_5);
                ImageView page6 = (ImageView)activity.findViewById(R.id.promo_page_8_6);
                ImageView page7 = (ImageView)activity.findViewById(R.id.promo_page_8_7);
                ImageView page8 = (ImageView)activity.findViewById(R.id.promo_page_8_8);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page5.setImageResource((currentPos == 4) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page6.setImageResource((currentPos == 5) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page7.setImageResource((currentPos == 6) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page8.setImageResource((currentPos == 7) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 7) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow8ClickListener(this, currentPos));
                }
            }
            break;
        // Nine pages, the largest row: dot promo_page_9_k is lit when currentPos equals k - 1, so
        // currentPos 8 lights promo_page_9_9. A tenth page falls into the default branch, so
        // supporting it takes a new layout row, a new visibility line above and a new case here.
        case 9:
            {
                ImageView page1 = (ImageView)activity.findViewById(R.id.promo_page_9_1);
                ImageView page2 = (ImageView)activity.findViewById(R.id.promo_page_9_2);
                ImageView page3 = (ImageView)activity.findViewById(R.id.promo_page_9_3);
                ImageView page4 = (ImageView)activity.findViewById(R.id.promo_page_9_4);
                ImageView page5 = (ImageView)activity.findViewById(R.id.promo_page_9_5);
                ImageView page6 = (ImageView)activity.findViewById(R.id.promo_page_9_6);
                ImageView page7 = (ImageView)activity.findViewById(R.id.promo_page_9_7);
                ImageView page8 = (ImageView)activity.findViewById(R.id.promo_page_9_8);
                ImageView page9 = (ImageView)activity.findViewById(R.id.promo_page_9_9);
                page1.setImageResource((currentPos == 0) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page2.setImageResource((currentPos == 1) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page3.setImageResource((currentPos == 2) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page4.setImageResource((currentPos == 3) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page5.setImageResource((currentPos == 4) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page6.setImageResource((currentPos == 5) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page7.setImageResource((currentPos == 6) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page8.setImageResource((currentPos == 7) ? R.drawable.pagination_on : R.drawable.pagination_off);
                page9.setImageResource((currentPos == 8) ? R.drawable.pagination_on : R.drawable.pagination_off);

                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);

                if (currentPos >= 8) {
                    rightArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setOnClickListener(null);
                }
                else {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new RightArrow9ClickListener(this, currentPos));
                }
            }
            break;
        // For 0 pages or more than 9, no dots are drawn, and the right arrow is hidden as for one.
        default:
            {
                // Dot images in hidden rows are left as they were; they are reset the next time
                // their count returns, because each case sets all of its dots.
                ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                rightArrow.setVisibility(View.INVISIBLE);
                rightArrow.setOnClickListener(null);
            }
            break;
        }
    }
}
