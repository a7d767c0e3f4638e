/*
 * Wraps android.util.Log at four priorities (info, debug, warning and error), all writing under a
 * single static tag.
 */
package valrarix._engine30;

import android.util.Log;

/**
 * Engine logging through android.util.Log, under one tag for the whole process.
 */
public class DebugLog {
    private static String tag = "Engine";

    public static void setTag(String newTag) {
        // Affects every later call from any thread, since the tag is one static field.
        tag = newTag;
    }

    public static void log(String message) {
        Log.i(tag, message);
    }

    public static void debug(String message) {
        Log.d(tag, message);
    }

    public static void warn(String message) {
        Log.w(tag, message);
    }

    public static void error(String message) {
        Log.e(tag, message);
    }
}
