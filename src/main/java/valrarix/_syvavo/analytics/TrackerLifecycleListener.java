package valrarix._syvavo.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;

/**
 * Follows the lifecycle of whatever sends analytics, e.g. to start an ad network's session.
 */
public interface TrackerLifecycleListener {

	public void onCreate(Context context, Tracker tracker);

	public void onStart(Context context, Tracker tracker);

	public void onResume(Context context, Tracker tracker);

	public void onPause(Context context, Tracker tracker);

	public void onStop(Context context, Tracker tracker);

	public void onDestroy(Context context, Tracker tracker);
}
