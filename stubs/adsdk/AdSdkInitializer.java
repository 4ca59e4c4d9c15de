/*
 * Stand-in for the ad SDK start (ad service, not rebuilt): reports success to the listener on the
 * main thread.
 */
package adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.callback.AdStateListener;

public class AdSdkInitializer {
    public static void init(Context context, AdStateListener listener, String domain, String siteConfig,
                            String appId, String apkChannel, String channel) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(true));
    }
}
