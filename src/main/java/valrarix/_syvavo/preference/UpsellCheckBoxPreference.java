package valrarix._syvavo.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A checkbox that can be locked: locked, its title ends in a padlock and a click goes to the
 * upsell handler instead of toggling. Unlocked, it is a plain checkbox. setChecked works either way.
 */
public class UpsellCheckBoxPreference extends CheckBoxPreference {

	/** Appended to the title of a locked preference. */
	static final String LOCKED_MARK = " \uD83D\uDD12";

	private boolean locked = false;
	private UpsellListener upsellHandler;

	public UpsellCheckBoxPreference(Context context, AttributeSet attrs) {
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
		return (locked && title != null) ? title + LOCKED_MARK : title;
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
