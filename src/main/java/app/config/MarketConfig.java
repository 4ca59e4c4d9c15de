/*
 * Reads enable_market from the download SDK settings. Any value other than 1, such as 0 or 2,
 * disables it.
 */
package app.config;

import app.download.DownloadSdkHolder;

/**
 * Whether ads may go to the app market; on unless the settings turn it off.
 */
public class MarketConfig {
    public static boolean isMarketEnabled() {
        return DownloadSdkHolder.getSettings().optInt("enable_market", 1) == 1;
    }
}
