/*
 * Models one chat frame that Gson serialises whole, so every instance field, including the
 * cancelled flag, goes over the socket. The constructor and setPayload both stamp the local sender
 * id, so a replaced payload is marked as this client's.
 */
package messages;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * A chat frame. Its JSON (toString) is what goes over the socket. Type 1 is a push, 0 a receipt
 * and 2 a reply; status 1 is a plain send and 2 a call that wants a reply. A message made here
 * carries this client's sender id, which replies bring back.
 */
public class ChatMessage {
    /**
     * The id is made once when the class loads, so it stays the same for the whole process but
     * differs after a restart.
     */
    public static final String LOCAL_SENDER = UUID.randomUUID().toString();
    private int rId;
    private int msgId;
    private int type;
    private int status;
    private int priority;
    private Object payload;
    private String uid;
    private boolean cancelled;

    public ChatMessage(int rId, Object payload) {
        this.rId = rId;
        this.payload = payload;
        this.uid = LOCAL_SENDER;
    }

    public int getRId() {
        return rId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
        this.uid = LOCAL_SENDER;
    }

    public String getUid() {
        return uid;
    }

    /** Marks the message as no longer wanted. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        // A fresh Gson is made on each call. Gson skips static fields such as LOCAL_SENDER, so
        // only instance fields appear in the JSON.
        return new Gson().toJson(this);
    }
}
