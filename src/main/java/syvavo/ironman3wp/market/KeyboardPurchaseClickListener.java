/*
 * Click handler for the keyboard page's button. It logs the click through the hosting store
 * activity, then opens the market page of the package named in a string resource.
 */
package syvavo.ironman3wp.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import syvavo.ironman3wp.R;

class KeyboardPurchaseClickListener implements View.OnClickListener {
    /**
     * The page this button sits on; its activity is looked up at each click, not stored.
     */
    final KeyboardFragment fragment;

    KeyboardPurchaseClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Tracks the click like the other purchase buttons. The page promotes another product, so
     * instead of a purchase it opens that product's store page.
     */
    public void onClick(View v) {
        // The cast relies on the page being hosted by PromoActivity, the only store activity.
        PromoActivity activity = (PromoActivity)fragment.getActivity();
        activity.trackEvent("Click Purchase Button", "click purchase keyboard");
        // The target package comes from a string resource, so it is changed there rather than in
        // code.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getString(R.string.promo_keyboard_package))));
    }
}
