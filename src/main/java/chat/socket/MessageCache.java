/*
 * Makes the join and exit messages for a room, and keeps a bounded history of received messages.
 */
package chat.socket;

import java.util.ArrayDeque;
import java.util.Deque;

import messages.ChatMessage;

/**
 * Makes the join and exit messages, fills empty payloads, and keeps the last received messages. A
 * message is "contained" when this client made it, so replies to it are recognised and its own
 * lines are not taken for pushes.
 */
class MessageCache {
    static final String JOIN = "join";
    static final String EXIT = "exit";
    private final Deque<ChatMessage> received = new ArrayDeque<>();

    /** kind 0 makes the join message, 1 the exit message. */
    ChatMessage create(int rId, int kind) {
        return new ChatMessage(rId, kind == 0 ? JOIN : EXIT);
    }

    void stamp(ChatMessage message) {
        if (message.getPayload() == null) {
            message.setPayload("");
        }
    }

    /**
     * Keeps at most 100 messages. The 101st record drops the oldest, so the history always holds
     * the latest 100.
     */
    synchronized void record(ChatMessage message) {
        received.addLast(message);
        if (received.size() > 100) {
            received.removeFirst();
        }
    }

    boolean contains(ChatMessage message) {
        return ChatMessage.LOCAL_SENDER.equals(message.getUid());
    }
}
