/*
 * Holds one promo page's kind and its enabled flag; PromoPagerAdapter shows only the entries that
 * are enabled.
 */
package syvavo.ironman3wp.market;

public class PromoEntry {
    final PromoActivity activity;
    public PromoType kind = PromoType.None;
    public boolean enabled = false;

    public PromoEntry(PromoActivity activity, PromoType kind, boolean enabled)
    {
        this.activity = activity;
        this.kind = kind;
        this.enabled = enabled;
    }
}
