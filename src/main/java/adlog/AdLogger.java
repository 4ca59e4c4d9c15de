/*
 * Static helpers that send ad messages to Android's log at info, error or debug level.
 */
package adlog;

import android.util.Log;

/**
 * Log of the ad manager.
 */
public class AdLogger {
    public static void info(String tag, String msg) {
        // String.valueOf makes a null msg print as "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
