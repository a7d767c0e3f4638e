/*
 * Passes a click on the clock widget's listen image straight to the activity's onListenClicked; no
 * event is tracked here.
 */
package syvavo.ironman3wp.market;

import android.view.View;

class ClockListenClickListener implements View.OnClickListener {
    final ClockWidgetFragment fragment;
    private final PromoActivity activity;

    ClockListenClickListener(ClockWidgetFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onListenClicked();
    }
}
