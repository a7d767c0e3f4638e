package valrarix._syvavo.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.Tracker;

import java.util.Calendar;

/**
 * Sends an event at most once per calendar day. The time each action was last sent is kept in the
 * preferences file "DailyEventTracker", keyed by the action.
 */
public class DailyEventTracker {

	public static void send(Context context, Tracker tracker, String category, String action,
			String label, long value) {
		SharedPreferences prefs = context.getSharedPreferences("DailyEventTracker", Context.MODE_PRIVATE);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(prefs.getLong(action, 0L));
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.YEAR) != last.get(Calendar.YEAR)
				|| now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)) {
			prefs.edit().putLong(action, now.getTimeInMillis()).commit();
			tracker.sendEvent(category, action, label, value);
		}
	}
}
