package valrarix._syvavo.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list that can be locked: locked, its title ends in a padlock and a click goes to the upsell
 * handler instead of opening the choices. Unlocked, it is a plain list. setValue works either way.
 */
public class UpsellListPreference extends ListPreference {

	private boolean locked = false;
	private UpsellListener upsellHandler;

	public UpsellListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		if (this.locked != locked) {
			this.locked = locked;
			notifyChanged();
		}
	}

	public void setUpsellHandler(UpsellListener handler) {
		upsellHandler = handler;
	}

	@Override
	public CharSequence getTitle() {
		CharSequence title = super.getTitle();
		return (locked && title != null) ? title + UpsellCheckBoxPreference.LOCKED_MARK : title;
	}

	@Override
	protected void onClick() {
		if (!locked) {
			super.onClick();
		} else if (upsellHandler != null) {
			upsellHandler.onUpsellClick(this);
		}
	}
}
