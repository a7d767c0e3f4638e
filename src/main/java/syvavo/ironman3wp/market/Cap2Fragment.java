/*
 * Promo page for the cap2 item: the base class handles the layout named by getLayoutId, then
 * setUpViews starts a pulse animation on the purchase image and gives it a
 * Cap2PurchaseClickListener built from this fragment.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

public class Cap2Fragment extends BasePromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_cap2_layout;
    }

    @Override
    protected void setUpViews(View v) {
        super.setUpViews(v);
        ImageView imgPurchaseCap2 = (ImageView)v.findViewById(R.id.purchase_cap2);
        imgPurchaseCap2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
        imgPurchaseCap2.setOnClickListener(new Cap2PurchaseClickListener(this));
    }
}
