/*
 * Writes debug logs only after setEnabled(true). Until then every d call is dropped.
 */
package com.galvivo.engineer;

import android.util.Log;

/**
 * Engineer log, written only while enabled.
 */
public class EngineerLog {
    /**
     * Volatile, so a change made on one thread is seen by loggers on other threads.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // A null msg is logged as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
