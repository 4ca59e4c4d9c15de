/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): the download
 * notifications.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.b;

public class hc {
    private static final hc INSTANCE = new hc();

    public static hc d() {
        return INSTANCE;
    }

    /** Cancels the notification of download id. */
    public void an(int id) {
        ((NotificationManager) b.tr().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
