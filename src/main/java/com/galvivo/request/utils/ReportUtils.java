/*
 * Writes request-layer errors to the Android error log through one shared Logger.
 */
package com.galvivo.request.utils;

import android.util.Log;

/**
 * Error reports of the request layer, written to the log.
 */
public class ReportUtils {
    public static final Logger logger = new Logger();

    public static class Logger {
        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
