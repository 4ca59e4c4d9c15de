/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): told when a
 * download waits for Wi-Fi.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.h.b;

public interface rf {
    void d(b task, int status, int source);
}
