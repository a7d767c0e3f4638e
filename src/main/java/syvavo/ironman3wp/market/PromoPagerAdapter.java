/*
 * Feeds the promo ViewPager from a list of PromoEntry items, and only the enabled ones become
 * pages. Each entry has an index in the full list and, when enabled, a visible index that counts
 * only the enabled entries before it. getCount and the pager work in visible indices, while
 * instantiateItem turns them into full-list indices through toRealPosition before the base class
 * and getItem see them. addPage and refreshEnabled set enabled from the activity's isItemLocked
 * and call notifyDataSetChanged. After that, getItemPosition gives each live fragment its new
 * visible index by matching its class to an entry's kind.
 */
package syvavo.ironman3wp.market;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PromoPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final PromoActivity activity;
	protected ArrayList<PromoEntry> entries;

	public PromoPagerAdapter(PromoActivity activity, android.support.v4.app.FragmentManager fm) {
		super(fm);
        this.activity = activity;
        entries = new ArrayList<PromoEntry>();
	}

    /**
     * Turns a full-list index into a visible index. With entries A on, B off and C on, index 2
     * gives 1; index 1, which is disabled, or an index past the end gives defaultValue.
     */
    public int toVisibleIndex(int realPosition, int defaultValue) {
        int rc = 0;
        for (int i = 0; i < entries.size(); i++) {
            PromoEntry e = entries.get(i);
            if (e != null && e.enabled) {
                if (realPosition == i)
                    return rc;
                else
                    rc++;
            }
        }
        return defaultValue;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object != null) {
            int rc = 0;
            for (int i = 0; i < entries.size(); i++) {
                PromoEntry e = entries.get(i);
                if (e != null && e.enabled) {
                    if (BasePromoFragment.getFragmentClass(e.kind).isInstance(object)) {
                        return rc;
                    }
                    else
                        rc++;
                }
            }
            return POSITION_NONE;
        }
        return POSITION_NONE;
    }

	@Override
	public Fragment getItem(int position) {
		// position is a full-list index here, because instantiateItem converts it before the base
		// class calls getItem.
		return BasePromoFragment.createFragment(activity, entries.get(position).kind);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter tags each fragment by item id, which by default is the position it
        // receives. Passing the full-list index keeps an entry's fragment under the same tag while
        // other entries are turned on or off.
        return super.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Map the fragment back to the index of its entry in the full list
        int i;
        for (i = 0; i < entries.size(); i++) {
            if (BasePromoFragment.getFragmentClass(entries.get(i).kind).isInstance(object)) {
                break;
            }
        }
        // When no entry's class matches, i equals entries.size() when it is passed on.
        super.destroyItem(container, i, object);
    }

    public void addPage(PromoType promoKind) {
		// The new entry is a page only if isItemLocked returns true for its kind;
		// notifyDataSetChanged makes the pager count again.
		entries.add(new PromoEntry(activity, promoKind, activity.isItemLocked(promoKind)));
        notifyDataSetChanged();
	}

	@Override
	public int getCount() {
        int rc = 0;
        for (PromoEntry entry : entries) {
            if (entry.enabled)
                rc++;
        }
        return rc;
	}

    /**
     * The inverse of toVisibleIndex: with A on, B off and C on, visible 1 gives 2. A position with
     * no enabled entry gives 0, not a caller's default.
     */
    public int toRealPosition(int position) {
        int rc = 0;
        int i = 0;
        while (i < entries.size()) {
            PromoEntry e = entries.get(i);
            if (e != null && e.enabled) {
                if (rc == position)
                    return i;
                else
                    rc++;
            }
            i++;
        }
        return 0;
    }

    public void refreshEnabled() {
        for (PromoEntry entry : entries) {
            // Each entry's flag is read again; notifyDataSetChanged then moves or drops live
            // fragments through getItemPosition.
            entry.enabled = activity.isItemLocked(entry.kind);
        }
        notifyDataSetChanged();
    }
}
