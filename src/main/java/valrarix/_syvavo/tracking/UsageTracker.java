package valrarix._syvavo.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.google.analytics.tracking.android.Tracker;

/**
 * Counts how often services start.
 */
public class UsageTracker {

	/**
	 * Sends a service start event. An empty category, action or label stands for "SERVICE",
	 * "Service Start" and the service's class name. No ad network follows service starts, so
	 * noAdNetwork changes nothing here.
	 */
	public static void trackServiceStart(Context context, Tracker tracker, boolean noAdNetwork,
			String category, String action, String label, long value) {
		tracker.sendEvent(TextUtils.isEmpty(category) ? "SERVICE" : category,
				TextUtils.isEmpty(action) ? "Service Start" : action,
				TextUtils.isEmpty(label) ? context.getClass().getSimpleName() : label, value);
	}
}
