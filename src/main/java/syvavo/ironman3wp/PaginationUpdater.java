/*
 * A Runnable that matches the tutorial's four pagination dots and its two arrows to the pager's
 * current item. Each run lights the dot whose index matches the item. At the first or last page it
 * hides the arrow and clears its listener. Otherwise it shows the arrow with a new listener that
 * captures the current item, so the arrows need another run after every page change.
 */
package syvavo.ironman3wp;

import android.view.View;
import android.widget.ImageView;

class PaginationUpdater implements Runnable {

    final TutorialActivity activity;

    PaginationUpdater(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public void run() {
        int currentItem = activity.pager.getCurrentItem();
        ((ImageView) activity.findViewById(R.id.tutorial_page_1)).setImageResource(
                (currentItem == 0 ? R.drawable.pagination_on : R.drawable.pagination_off));
        ((ImageView) activity.findViewById(R.id.tutorial_page_2)).setImageResource(
                (currentItem == 1 ? R.drawable.pagination_on : R.drawable.pagination_off));
        ((ImageView) activity.findViewById(R.id.tutorial_page_3)).setImageResource(
                (currentItem == 2 ? R.drawable.pagination_on : R.drawable.pagination_off));
        ((ImageView) activity.findViewById(R.id.tutorial_page_4)).setImageResource(
                (currentItem == 3 ? R.drawable.pagination_on : R.drawable.pagination_off));
        ImageView arrowLeft = (ImageView) activity.findViewById(R.id.tutorial_arrow_left);
        // Pages 0 to 3 map to the four dots. An item outside that range lights no dot, and the <=
        // and >= tests hide the arrow on that side too.
        if (currentItem <= 0) {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowLeft.setOnClickListener(null);
        } else {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowLeft.setOnClickListener(new LeftArrowClickListener(this, currentItem));
        }
        ImageView arrowRight = (ImageView) activity.findViewById(R.id.tutorial_arrow_right);
        if (currentItem >= 3) {
            arrowRight.setVisibility(View.INVISIBLE);
            arrowRight.setOnClickListener(null);
        } else {
            arrowRight.setVisibility(View.VISIBLE);
            arrowRight.setOnClickListener(new RightArrowClickListener(this, currentItem));
        }
    }
}
