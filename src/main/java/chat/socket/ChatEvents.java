/*
 * Holds one shared ChatEvents that the socket code calls to report room events. Each
 * package-private notify method turns its event into a name and a detail and hands them to every
 * registered listener. Join results also go to the EnterCallback kept for the room, from
 * registerEnter until notifyExited. A pushed message is also posted on the default EventBus as a
 * ChatMessageEvent for the overlay.
 */
package chat.socket;

import com.galvivo.plugin.chat.MessageException;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import danmaku.presenter.ChatMessageEvent;
import messages.ChatMessage;
import messages.EnterCallback;

/**
 * Tells the app what happens in its chat rooms: listeners hear every event by name, a room's
 * enter callback hears the join result, and pushed lines go to the live danmaku overlay.
 */
public class ChatEvents {
    /**
     * The detail is null for entered and exited, the ChatMessage for push, response and sent, and
     * the exception's message text for error and failure.
     */
    public interface Listener {
        /** name is one of entered, exited, push, response, sent, error, failure. */
        void onEvent(String name, int rId, Object detail);
    }

    private static final ChatEvents INSTANCE = new ChatEvents();
    /**
     * The copy-on-write list lets a listener add or remove listeners from inside onEvent. Each
     * emit walks the list as it stood when the loop began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keeps one callback per room id. Registering again for the same room replaces the earlier
     * callback.
     */
    private final Map<Integer, EnterCallback> enterCallbacks = new ConcurrentHashMap<>();

    public static ChatEvents getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void emit(String name, int rId, Object detail) {
        for (Listener listener : listeners) {
            listener.onEvent(name, rId, detail);
        }
    }

    void registerEnter(int rId, EnterCallback callback) {
        enterCallbacks.put(rId, callback);
    }

    void notifyEntered(int rId) {
        emit("entered", rId, null);
    }

    void notifyExited(int rId) {
        enterCallbacks.remove(rId);
        emit("exited", rId, null);
    }

    /** The receipt of the join message is the room's answer that the join worked. */
    void notifyResponse(int rId, ChatMessage message) {
        EnterCallback callback = enterCallbacks.get(rId);
        // Only a response whose payload is exactly the join text counts as the join answer. Other
        // responses only reach the listeners.
        if (callback != null && MessageCache.JOIN.equals(message.getPayload())) {
            callback.onEnterResult(rId, true, null);
        }
        emit("response", rId, message);
    }

    void notifyPush(int rId, ChatMessage message) {
        EventBus.getDefault().post(new ChatMessageEvent(String.valueOf(message.getPayload())));
        emit("push", rId, message);
    }

    void notifySent(int rId, ChatMessage message) {
        emit("sent", rId, message);
    }

    void notifyError(int rId, MessageException error) {
        emit("error", rId, error.getMessage());
    }

    void notifyFailure(int rId, ChatMessage message, MessageException error) {
        // Any failure in a room that still has a callback reports the join as failed, with the
        // exception's message as the reason.
        EnterCallback callback = enterCallbacks.get(rId);
        if (callback != null) {
            callback.onEnterResult(rId, false, error.getMessage());
        }
        emit("failure", rId, error.getMessage());
    }
}
