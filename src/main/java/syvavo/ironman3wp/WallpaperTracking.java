/*
 * Holds the shared-preferences mode that wallpaper code uses for the "WallpaperPrefs" file and
 * sends a one-time first-install analytics event. MODE_MULTI_PROCESS is chosen from Honeycomb on,
 * so separate processes see each other's changes; older releases fall back to MODE_PRIVATE.
 */
package syvavo.ironman3wp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.analytics.tracking.android.Tracker;

import valrarix._syvavo.TrackingHelper;
import valrarix._engine30.DebugLog;
import valrarix.market.Market;

@SuppressLint("NewApi")
public class WallpaperTracking {

	public static final int PREFS_MODE =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
	public static final int LIBRARY_FLAVOR = Market.LEVEL_DEBUG;

	public static void trackFirstRunDefault(Context c, Tracker tracker) {
		trackFirstRun(c, tracker, false);
	}

    /**
     * Sends the event only while pref_tracked_first_run is false, then saves the flag
     * synchronously with commit. If the process dies between the two steps, the event is sent
     * again later.
     */
    public static void trackFirstRun(Context c, Tracker tracker, boolean noAdNetwork) {
        SharedPreferences prefs = c.getSharedPreferences(
        		"WallpaperPrefs", PREFS_MODE);
        // The flag is saved once the event is sent, so it fires once per install.
        if (!prefs.getBoolean("pref_tracked_first_run", false)) {
            TrackingHelper.instance.trackEvent(c, tracker, noAdNetwork,
            		"LWP",
            		"First Time Install", "", 0L, new FacebookActivationListener());
            prefs.edit().putBoolean("pref_tracked_first_run", true).commit();
        }
    }

    public static void setTrackingId(String id) {
    	DebugLog.setTag(id);
    }

}
