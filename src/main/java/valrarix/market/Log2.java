package valrarix.market;

import android.util.Log;

/**
 * Logs only while LogSettings.level is above LEVEL_NONE.
 */
class Log2 {

	static void log(String tag, String msg) {
		if (LogSettings.level > Market.LEVEL_NONE) {
			Log.d(tag, msg);
		}
	}
}
