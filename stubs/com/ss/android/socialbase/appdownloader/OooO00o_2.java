/*
 * Stand-in for the ad SDK's app downloader (obfuscated, not served by any registry): looks up past
 * downloads and holds the tag and listeners the app hands in.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.h;
import com.ss.android.socialbase.downloader.downloader.rf;

import app.observer.TaskListener;

public class OooO00o_2 {
    private static final OooO00o_2 INSTANCE = new OooO00o_2();
    private String downloadTag;
    private TaskListener taskListener;

    public static OooO00o_2 OoooO00() {
        return INSTANCE;
    }

    /** The last download of url, or null. */
    public com.ss.android.socialbase.downloader.h.b OooO(Context context, String url) {
        return h.hc(context).find(url);
    }

    public void OooOo(String tag) {
        downloadTag = tag;
    }

    public void OooOoO0(TaskListener listener) {
        taskListener = listener;
    }

    /** Told when a download waits for Wi-Fi. */
    public void setReserveWifiStatusListener(Context context, rf listener) {
        h.hc(context).setReserveWifiListener(listener);
    }
}
