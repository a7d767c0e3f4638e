/*
 * Base of every store page fragment, and the map from promo kind to page class. onCreateView
 * inflates the subclass's layout and lets the subclass wire it up, and createFragment builds a
 * page by class name for the pager.
 */
package syvavo.ironman3wp.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One store page: inflates the page's layout and hands it to setUpViews.
 */
public abstract class BasePromoFragment extends Fragment {
    /**
     * The page's layout, inflated without attaching it to the container, because the pager
     * attaches it.
     */
    protected abstract int getLayoutId();

    /**
     * Hook for finding views and setting listeners; the default does nothing.
     */
    protected void setUpViews(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        setUpViews(v);
        return v;
    }

    /**
     * None has no page, so it gives null.
     */
    public static Class<? extends BasePromoFragment> getFragmentClass(PromoType kind) {
        switch (kind) {
        case IronPatriot:
            return IronPatriotFragment.class;
        case ClockWidget:
            return ClockWidgetFragment.class;
        case Keyboard:
            return KeyboardFragment.class;
        case Cap2:
            return Cap2Fragment.class;
        case Marvel:
            return MarvelFragment.class;
        default:
            return null;
        }
    }

    public static Fragment createFragment(PromoActivity activity, PromoType kind) {
        // Fragment.instantiate builds the page through its no-argument constructor, so each page
        // class needs one. kind must not be None, whose class is null.
        return Fragment.instantiate(activity, getFragmentClass(kind).getName());
    }
}
