/*
 * Writes the download stack's messages to the Android log under the tag AppLogger, at debug,
 * warning or info level; the shared instance keeps no state.
 */
package app.log;

import android.util.Log;

/**
 * The download stack's log.
 */
public class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();
    private static final String TAG = "AppLogger";

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
