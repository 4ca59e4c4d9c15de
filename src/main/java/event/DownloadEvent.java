/*
 * An immutable EventBus message carrying the ad whose app a subscriber should download.
 */
package event;

import app.api.AdInfo;

/**
 * Posted on EventBus to download an ad's app.
 */
public class DownloadEvent {
    public final AdInfo info;

    public DownloadEvent(AdInfo info) {
        this.info = info;
    }
}
