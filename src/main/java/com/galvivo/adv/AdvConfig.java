/*
 * Reads the ad settings from CacheManager on every call. When nothing is stored it returns an
 * empty AdvConfig, whose download page URL is null.
 */
package com.galvivo.adv;

import config.CacheManager;

/**
 * The app's own ad settings from the remote config ("app.config.adv").
 */
public class AdvConfig {
    private String downloadPageUrl;

    public static AdvConfig getInstance() {
        return CacheManager.getInstance().getObject("app.config.adv", AdvConfig.class, new AdvConfig());
    }

    public String getDownloadPageUrl() {
        return downloadPageUrl;
    }
}
