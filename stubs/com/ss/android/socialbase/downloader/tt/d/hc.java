/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): asks a
 * server for a file's headers (HEAD over HttpURLConnection) on its own thread; a failed request
 * answers with no headers.
 */
package com.ss.android.socialbase.downloader.tt.d;

import com.ss.android.socialbase.downloader.tt.mk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class hc {
    public static void d(String url, mk callback) {
        new Thread(() -> {
            Map<String, String> headers = new HashMap<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) headers.put(header.getKey(), header.getValue().get(0));
                }
                connection.disconnect();
            } catch (Exception ignored) {
            }
            callback.d(headers);
        }).start();
    }
}
