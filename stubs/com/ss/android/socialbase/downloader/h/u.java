/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): one HTTP
 * request header.
 */
package com.ss.android.socialbase.downloader.h;

public class u {
    public final String name;
    public final String value;

    public u(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
