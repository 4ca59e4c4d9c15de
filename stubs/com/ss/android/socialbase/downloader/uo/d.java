/*
 * Stand-in for the ad SDK's download engine (obfuscated, not served by any registry): download
 * settings, global or per download, as JSON.
 */
package com.ss.android.socialbase.downloader.uo;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    private static final d GLOBAL = new d(null);
    private static final Map<Integer, d> PER_DOWNLOAD = new ConcurrentHashMap<>();
    private final JSONObject json;

    public d(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public static d b() {
        return GLOBAL;
    }

    /** The settings of one download, or the global ones. */
    public static d d(int downloadId) {
        d settings = PER_DOWNLOAD.get(downloadId);
        return settings == null ? GLOBAL : settings;
    }

    public static void put(int downloadId, JSONObject json) {
        PER_DOWNLOAD.put(downloadId, new d(json));
    }

    public int d(String key, int def) {
        return json.optInt(key, def);
    }

    public boolean d(String key) {
        return json.optBoolean(key, false);
    }

    public boolean hc(String key, boolean def) {
        return json.optBoolean(key, def);
    }

    public String b(String key) {
        return json.optString(key, null);
    }
}
