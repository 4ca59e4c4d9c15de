/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): the listener
 * the engine reports a download's states to.
 */
package com.ss.android.socialbase.downloader.c;

import com.ss.android.socialbase.downloader.h.b;

public interface vv {
    /** Prepared. */
    void d(b info);

    /** Progress. */
    void b(b info);

    /** Succeeded. */
    void u(b info);

    /** Waiting for Wi-Fi. */
    void h(b info);

    /** Failed. */
    void d(b info, com.ss.android.socialbase.downloader.u.d error);

    /** Cancelled. */
    void an(b info);

    /** Paused. */
    void c(b info);

    /** Started. */
    void hc(b info);
}
