/*
 * Holds one process-wide session id, which is null until start is called. Each start builds a new
 * tag-UUID value, and volatile makes it visible to all threads.
 */
package network;

import java.util.UUID;

/**
 * The current app session, sent with every request.
 */
public class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();
    private volatile String sessionId;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void start(String tag) {
        sessionId = tag + "-" + UUID.randomUUID();
    }

    public String getSessionId() {
        return sessionId;
    }
}
