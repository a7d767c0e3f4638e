package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Told when a locked upsell preference is clicked, in place of the preference changing its value.
 */
public interface UpsellListener {

	public void onUpsellClick(Preference preference);
}
