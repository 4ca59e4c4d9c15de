/*
 * Opens one chat room's WebSocket, with the given headers on the handshake. Each text frame goes
 * as raw text to the shared ChatSocketManager, without the room id. Open, close and error are only
 * logged with the room id.
 */
package chat.socket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;

import logging.Logger;

/**
 * The socket of one chat room; its frames go to ChatSocketManager.
 */
class RoomSocket extends WebSocketClient {
    /**
     * Used only in log lines, since frames are passed on without it.
     */
    private final int rId;

    RoomSocket(int rId, URI uri, Map<String, String> headers) {
        super(uri, headers);
        this.rId = rId;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Logger.log("room " + rId + " open");
    }

    @Override
    public void onMessage(String message) {
        ChatSocketManager.getInstance().onMessageReceived(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.log("room " + rId + " closed: " + reason);
    }

    @Override
    public void onError(Exception error) {
        Logger.log("room " + rId + " error: " + error.getMessage());
    }
}
