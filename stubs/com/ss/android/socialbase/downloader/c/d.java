/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): a listener
 * that ignores every state; subclasses override what they need.
 */
package com.ss.android.socialbase.downloader.c;

import com.ss.android.socialbase.downloader.h.b;

public class d implements vv {
    @Override
    public void d(b info) {
    }

    @Override
    public void b(b info) {
    }

    @Override
    public void u(b info) {
    }

    @Override
    public void h(b info) {
    }

    @Override
    public void d(b info, com.ss.android.socialbase.downloader.u.d error) {
    }

    @Override
    public void an(b info) {
    }

    @Override
    public void c(b info) {
    }

    @Override
    public void hc(b info) {
    }
}
