/*
 * Stand-in for the ad SDK's app downloader (obfuscated, not served by any registry): looks up past
 * downloads and holds the tag and listeners the app hands in.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.h;
import com.ss.android.socialbase.downloader.downloader.rf;

import app.observer.TaskListener;

public class AppDownloader {
    private static final AppDownloader INSTANCE = new AppDownloader();
    private String downloadTag;
    private TaskListener taskListener;

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    /** The last download of url, or null. */
    public com.ss.android.socialbase.downloader.h.b getDownloadInfo(Context context, String url) {
        return h.hc(context).find(url);
    }

    public void setDownloadTag(String tag) {
        downloadTag = tag;
    }

    public void setTaskListener(TaskListener listener) {
        taskListener = listener;
    }

    /** Told when a download waits for Wi-Fi. */
    public void setReserveWifiStatusListener(Context context, rf listener) {
        h.hc(context).setReserveWifiListener(listener);
    }
}
