/*
 * A process-wide map from download URL to its CleanSpaceListener, safe for concurrent register and
 * notify calls.
 */
package app.clean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The clean listener of each download URL; one per URL, told once when its clean is done.
 */
public class CleanListenerRegistry {
    private static final CleanListenerRegistry INSTANCE = new CleanListenerRegistry();
    private final Map<String, CleanSpaceListener> listeners = new ConcurrentHashMap<>();

    public static CleanListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String url, CleanSpaceListener listener) {
        // A second register for the same URL replaces the first listener.
        listeners.put(url, listener);
    }

    public void unregister(String url) {
        listeners.remove(url);
    }

    public void notifyCleaned(String url) {
        // remove makes the notice one-shot: a second notifyCleaned for the same URL finds nothing.
        // A null URL is skipped, because ConcurrentHashMap rejects null keys.
        CleanSpaceListener listener = url == null ? null : listeners.remove(url);
        if (listener != null) {
            listener.onCleaned();
        }
    }
}
