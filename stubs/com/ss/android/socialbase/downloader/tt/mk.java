/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): receives
 * the response headers of a header request.
 */
package com.ss.android.socialbase.downloader.tt;

import java.util.Map;

public interface mk {
    void d(Map<String, String> headers);
}
