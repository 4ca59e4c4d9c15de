package app.observer;

/**
 * Listener handed to the app downloader.
 */
public interface TaskListener {
}
