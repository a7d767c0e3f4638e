/*
 * Hooks Facebook app-activation logging into a tracker lifecycle listener; onResume is the only
 * callback with a body, and the rest are empty.
 */
package syvavo.ironman3wp;

import android.content.Context;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.analytics.TrackerLifecycleListener;
import valrarix._engine30.AssetLoader;

@SuppressWarnings("deprecation")
class FacebookActivationListener implements TrackerLifecycleListener
{

	public void onCreate(Context context, Tracker tracker)
	{
	}

	public void onStart(Context context, Tracker tracker)
	{
	}

	public void onResume(Context context, Tracker tracker)
	{
		// Launches an app session through Facebook once an attribution id is available.
		try
		{
			// The attribution id comes through AssetLoader's context, but activation uses the
			// passed context and AssetLoader's "app_id" string.
			if (Settings.getAttributionId(AssetLoader.getContext()
				.getContentResolver()) != null)
				AppEventsLogger.activateApp(context, AssetLoader.getString("app_id"));
		}
		catch (IllegalStateException e)
		{
			// IllegalStateException is logged at debug level and swallowed, so resume never fails
			// here.
			Log.d("IronMan3", "Facebook Setting Exception again!");
		}
	}

	public void onPause(Context context, Tracker tracker)
	{
	}

	public void onStop(Context context, Tracker tracker)
	{
	}

	public void onDestroy(Context context, Tracker tracker)
	{
	}

}
