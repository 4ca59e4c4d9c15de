/*
 * Stand-in for the chat server (not available): a WebSocket room server on loopback. A client
 * needs a token header. A join message puts it in its room and is answered with a receipt; an exit
 * message takes it out and is answered with a reply. A plain message gets a receipt and is pushed
 * to the room's other members; a message sent for a reply is answered with the same id.
 */
package chatserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class RoomServer extends WebSocketServer {
    private final Map<Integer, Set<WebSocket>> rooms = new ConcurrentHashMap<>();

    public RoomServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
    }

    /** Starts and gives the address clients connect to. */
    public String begin() throws InterruptedException {
        start();
        while (getPort() <= 0) Thread.sleep(10);
        return "ws://127.0.0.1:" + getPort() + "/chat";
    }

    public Set<WebSocket> members(int rId) {
        return rooms.getOrDefault(rId, Set.of());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = handshake.getFieldValue("token");
        if (token == null || token.isEmpty()) conn.close(1008, "no token");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        int rId = message.get("rId").getAsInt();
        String payload = message.has("payload") ? message.get("payload").getAsString() : "";
        boolean call = message.has("status") && message.get("status").getAsInt() == 2;
        if (call && payload.equals("join")) {
            rooms.computeIfAbsent(rId, id -> new CopyOnWriteArraySet<>()).add(conn);
            answer(conn, message, 0);
        } else if (call && payload.equals("exit")) {
            members(rId).remove(conn);
            answer(conn, message, 2);
        } else if (call) {
            answer(conn, message, 2);
        } else {
            answer(conn, message, 0);
            message.addProperty("type", 1);
            for (WebSocket member : members(rId)) {
                if (member != conn && member.isOpen()) member.send(message.toString());
            }
        }
    }

    private static void answer(WebSocket conn, JsonObject message, int type) {
        JsonObject answer = message.deepCopy();
        answer.addProperty("type", type);
        conn.send(answer.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> members : rooms.values()) members.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
