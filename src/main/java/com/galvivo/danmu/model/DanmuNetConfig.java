/*
 * Holds the danmaku settings from the remote config behind read-only getters. Absent values leave
 * false, null or 0. The timeout comes as text, while cacheTime is a whole number of seconds.
 */
package com.galvivo.danmu.model;

import java.util.ArrayList;

/**
 * The danmaku settings from the remote config ("app.config.danmu"): whether the server fetches
 * third-party danmaku itself, the colours white lines take, and the third-party list's URL, cache
 * seconds and timeout.
 */
public class DanmuNetConfig {
    private boolean serverFetch;
    private ArrayList<String> colorList;
    private String url;
    private int cacheTime;
    private String timeout;

    public boolean getServerFetch() {
        return serverFetch;
    }

    public ArrayList<String> getColorList() {
        return colorList;
    }

    public String getUrl() {
        return url;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public String getTimeout() {
        return timeout;
    }
}
