/*
 * Hands each message this handler receives to one callback; the constructor binds the handler to
 * the main looper, so the callback runs on the main thread whichever thread sent the message.
 */
package app.drawable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler that passes its messages to a callback.
 */
public class HeartbeatHandler extends Handler {
    public interface Callback {
        void handleMessage(Message msg);
    }

    private final Callback callback;

    public HeartbeatHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
