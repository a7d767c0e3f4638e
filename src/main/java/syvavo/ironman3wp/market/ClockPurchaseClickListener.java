/*
 * On a click on the clock widget's purchase image, it first records an event through trackEvent
 * and then asks the activity to launch the ironman3_widget_clock purchase.
 */
package syvavo.ironman3wp.market;

import android.view.View;

class ClockPurchaseClickListener implements View.OnClickListener {
    final ClockWidgetFragment fragment;
    private final PromoActivity activity;

    ClockPurchaseClickListener(ClockWidgetFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.trackEvent("Click Purchase Button", "click purchase clock widget");
        activity.launchPurchase("ironman3_widget_clock");
    }
}
