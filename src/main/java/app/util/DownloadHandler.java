/*
 * Hands each message to one callback on the looper the caller passes in, so the caller picks the
 * thread; unlike HeartbeatHandler, it is not fixed to the main looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler that passes every message to its callback.
 */
public class DownloadHandler extends Handler {
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final MessageCallback callback;

    public DownloadHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
