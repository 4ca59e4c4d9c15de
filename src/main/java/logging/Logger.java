/*
 * Writes each message at info level under one fixed tag, with String.valueOf turning null into the
 * text "null".
 */
package logging;

import android.util.Log;

/**
 * The app's plain log.
 */
public class Logger {
    public static void log(String message) {
        Log.i("Logger", String.valueOf(message));
    }
}
