/*
 * Promo page for the marvel item: after the base setup, the purchase image pulses and gets a
 * MarvelPurchaseClickListener that is given only this fragment.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

public class MarvelFragment extends BasePromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_marvel_layout;
    }

    @Override
    protected void setUpViews(View v) {
        super.setUpViews(v);
        ImageView imgPurchaseMarvel = (ImageView)v.findViewById(R.id.purchase_marvel);
        imgPurchaseMarvel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
        imgPurchaseMarvel.setOnClickListener(new MarvelPurchaseClickListener(this));
    }
}
