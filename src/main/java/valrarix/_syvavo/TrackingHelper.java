package valrarix._syvavo;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.analytics.TrackerLifecycleListener;

/**
 * Sends analytics events, each with a pass through the ad network's lifecycle listener.
 */
public class TrackingHelper {

	public static final TrackingHelper instance = new TrackingHelper();

	/**
	 * Sends the event, then, unless noAdNetwork, runs listener through a whole lifecycle, from
	 * onCreate to onDestroy.
	 */
	public void trackEvent(Context context, Tracker tracker, boolean noAdNetwork, String category,
			String action, String label, long value, TrackerLifecycleListener listener) {
		tracker.sendEvent(category, action, label, value);
		if (!noAdNetwork) {
			listener.onCreate(context, tracker);
			listener.onStart(context, tracker);
			listener.onResume(context, tracker);
			listener.onPause(context, tracker);
			listener.onStop(context, tracker);
			listener.onDestroy(context, tracker);
		}
	}
}
