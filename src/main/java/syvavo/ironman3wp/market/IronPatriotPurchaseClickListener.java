/*
 * On a click on the iron patriot purchase image, it records an event through trackEvent and then
 * has the activity launch the ironman3_wallpaper2 purchase, in that order.
 */
package syvavo.ironman3wp.market;

import android.view.View;

class IronPatriotPurchaseClickListener implements View.OnClickListener {
    final IronPatriotFragment fragment;
    private final PromoActivity activity;

    IronPatriotPurchaseClickListener(IronPatriotFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.trackEvent("Click Purchase Button", "click purchase iron patriot");
        activity.launchPurchase("ironman3_wallpaper2");
    }
}
