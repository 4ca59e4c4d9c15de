package app.api;

/**
 * A status listener that only observes: it is not told of downloads waiting for Wi-Fi.
 */
public interface DownloadObserver extends DownloadStatusListener {
}
