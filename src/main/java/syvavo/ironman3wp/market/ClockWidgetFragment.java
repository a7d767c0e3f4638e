/*
 * Promo page for the clock widget, with two images. After the base class setup, the purchase image
 * pulses and starts a purchase, and the listen image passes its click to the activity without any
 * animation.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

public class ClockWidgetFragment extends BasePromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_clockappwidget_layout;
    }

    @Override
    protected void setUpViews(View v) {
        super.setUpViews(v);
        // The cast requires that this fragment be hosted by PromoActivity, or it throws
        // ClassCastException; both listeners keep this activity reference.
        PromoActivity activity = (PromoActivity)getActivity();
        ImageView imgClockListen = (ImageView)v.findViewById(R.id.promo_clock_widget_listen);
        ImageView imgPurchaseClock = (ImageView)v.findViewById(R.id.purchase_clock_widget);
        Animation imgClockAnimation = AnimationUtils.loadAnimation(activity, R.anim.pulse);
        imgClockListen.setOnClickListener(new ClockListenClickListener(this, activity));
        imgPurchaseClock.startAnimation(imgClockAnimation);
        imgPurchaseClock.setOnClickListener(new ClockPurchaseClickListener(this, activity));
    }
}
