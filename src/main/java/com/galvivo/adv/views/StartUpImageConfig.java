/*
 * Holds the startup image settings, read from the cached config. Absent values leave enabled false
 * and imageInfo null.
 */
package com.galvivo.adv.views;

/**
 * The startup image from the remote config: whether it shows, and the image with its seconds.
 */
public class StartUpImageConfig {
    public static class ImageInfo {
        public String url;
        /**
         * How many seconds the image shows.
         */
        public int duration;
    }

    private boolean enabled;
    private ImageInfo imageInfo;

    public boolean isEnabled() {
        return enabled;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
