/*
 * Promo page for the iron patriot item: after the base setup, its purchase image pulses and gets a
 * listener holding this fragment and the host activity.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

public class IronPatriotFragment extends BasePromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_ironpatriot_layout;
    }

    @Override
    protected void setUpViews(View v) {
        super.setUpViews(v);
        // The cast throws ClassCastException unless the host is PromoActivity.
        PromoActivity activity = (PromoActivity)getActivity();
        ImageView imgPurchaseIronPatriot = (ImageView)v.findViewById(R.id.purchase_ironpatriot);
        imgPurchaseIronPatriot.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
        imgPurchaseIronPatriot.setOnClickListener(new IronPatriotPurchaseClickListener(this, activity));

    }
}
