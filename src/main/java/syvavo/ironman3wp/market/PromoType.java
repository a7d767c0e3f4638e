/*
 * Enum of store page kinds whose declaration order fixes the page order; None means no page.
 */
package syvavo.ironman3wp.market;

/**
 * The kind of a promo page. Each kind but None has its own page fragment (see
 * BasePromoFragment.getFragmentClass), and the store adds the pages in this order.
 */
public enum PromoType {
    None,
    IronPatriot,
    ClockWidget,
    Keyboard,
    Cap2,
    Marvel
}
