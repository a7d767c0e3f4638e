/*
 * Promo page for the keyboard item: after the base class setup, the purchase image gets a pulse
 * animation and a KeyboardPurchaseClickListener that is given only this fragment.
 */
package syvavo.ironman3wp.market;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.ironman3wp.R;

public class KeyboardFragment extends BasePromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_keyboard_layout;
    }

    @Override
    protected void setUpViews(View v) {
        super.setUpViews(v);
        ImageView imgPurchaseKeyboard = (ImageView)v.findViewById(R.id.purchase_keyboard);
        imgPurchaseKeyboard.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
        imgPurchaseKeyboard.setOnClickListener(new KeyboardPurchaseClickListener(this));
    }

}
