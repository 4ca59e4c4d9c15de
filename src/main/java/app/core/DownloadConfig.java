/*
 * Its Builder has no options, and build always returns a fresh, empty DownloadConfig.
 */
package app.core;

/**
 * Configuration of the download SDK.
 */
public class DownloadConfig {
    public static class Builder {
        public DownloadConfig build() {
            return new DownloadConfig();
        }
    }
}
