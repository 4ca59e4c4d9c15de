/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): the engine's
 * context and its download ids.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

public class b {
    static Context context;

    /** The id of the download of url into savePath. */
    public static int d(String url, String savePath) {
        return Math.abs((url + "|" + savePath).hashCode());
    }

    public static Context tr() {
        return context;
    }
}
