/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): the error a
 * failed download reports.
 */
package com.ss.android.socialbase.downloader.u;

public class d extends Exception {
    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
