package valrarix._syvavo.analytics;

import android.content.Context;

import com.google.a.a.a.bh;

/**
 * Follows the lifecycle of whatever sends analytics, e.g. to start an ad network's session.
 */
public interface TrackerLifecycleListener {

	public void onCreate(Context context, bh tracker);

	public void onStart(Context context, bh tracker);

	public void onResume(Context context, bh tracker);

	public void onPause(Context context, bh tracker);

	public void onStop(Context context, bh tracker);

	public void onDestroy(Context context, bh tracker);
}
