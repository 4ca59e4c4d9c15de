/*
 * Drives the shared ChatSocketManager singleton against a local RoomServer. It covers entering
 * rooms, failed connections, messages relayed to a second member socket and onto a danmaku
 * overlay, calls that get a reply or time out, and exiting. Because every test uses the same
 * manager, setUp writes the socket URL into the "app_config" preferences and registers a
 * ChatEvents listener first. tearDown exits rooms 5 to 9 and waits for those exits before the
 * server stops. Events are flattened into "name rId detail" strings, and await alternates
 * main-looper idling with real sleeps so that both posted work and socket threads move on.
 */
package chat.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvivo.plugin.chat.MessageException;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import chatserver.RoomServer;
import danmaku.presenter.DanmuPresenter;
import messages.ChatMessage;
import token.TokenManager;
import view.DanmakuView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ChatRoomTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatSocketManager chat = ChatSocketManager.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Events may come from socket threads, hence the copy-on-write list; a missing detail prints
     * as null, for example "entered 5 null".
     */
    private final ChatEvents.Listener listener = (name, rId, detail) -> events.add(name + " " + rId + " " + detail);
    private RoomServer server;

    @Before
    public void setUp() throws Exception {
        server = new RoomServer();
        // begin() yields the URL that useServer stores, and it must be in place before any
        // enterRoom; the manager's token "token-1" differs from the "token-2" that Member sends.
        useServer(server.begin());
        TokenManager.getInstance().setToken("token-1");
        ChatEvents.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Every room the tests use is exited whether or not it was entered; exitRoom on a room
        // never entered still reports "exited", as room 10 shows below, so at least five such
        // events are expected.
        for (int rId = 5; rId <= 9; rId++) {
            chat.exitRoom(rId);
        }
        int left = 5;
        await(() -> events.stream().filter(e -> e.startsWith("exited")).count() >= left);
        ChatEvents.getInstance().removeListener(listener);
        server.stop(100);
    }

    /** A frame of the other member. */
    private static String frame(int rId, String payload, int status) {
        // The payload is inserted without escaping, so it must not contain quotes or backslashes.
        return "{\"rId\":" + rId + ",\"payload\":\"" + payload + "\",\"status\":" + status + ",\"uid\":\"other\"}";
    }

    private void useServer(String url) {
        // commit() writes synchronously, so the next enterRoom already reads the new URL.
        app.getSharedPreferences("app_config", 0).edit()
                .putString("app.config.chat", "{\"socketUrl\":\"" + url + "\"}").commit();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms looper time plus a 20 ms sleep, about four seconds of wall
        // clock, before the final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void enter(int rId) throws InterruptedException {
        List<Boolean> result = new CopyOnWriteArrayList<>();
        // Every callback is recorded, so a second or failed callback would also break the equality
        // with a single true.
        chat.enterRoom(rId, (room, success, message) -> result.add(success));
        await(() -> !result.isEmpty());
        assertEquals(List.of(true), result);
    }

    /** Another member of the room, on its own socket. */
    private static class Member extends WebSocketClient {
        final List<String> received = new CopyOnWriteArrayList<>();

        Member(String url) throws Exception {
            // connectBlocking waits for the handshake, so the member is connected, or has failed,
            // before the constructor returns.
            super(new URI(url), Map.of("token", "token-2"));
            connectBlocking();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    @Test
    public void enteringJoinsTheRoomOrReportsAConnectionError() throws Exception {
        enter(5);
        assertEquals(1, server.members(5).size());
        assertTrue(events.contains("entered 5 null"));

        // Port 1 on loopback refuses the connection, and "bad host" with a space is not a valid
        // host; both must end in an error event with the same detail for their room.
        useServer("ws://127.0.0.1:1/chat");
        chat.enterRoom(6, (room, success, message) -> { });
        await(() -> events.contains("error 6 连接出错"));
        useServer("ws://bad host/chat");
        chat.enterRoom(9, (room, success, message) -> { });
        await(() -> events.contains("error 9 连接出错"));
    }

    @Test
    public void messagesReachTheOtherMemberAndPushesReachTheOverlay() throws Exception {
        // The stored JSON {"socketUrl":"<url>"} split on quotes gives "{", "socketUrl", ":", the
        // URL and "}", so index 3 is the URL.
        String url = app.getSharedPreferences("app_config", 0).getString("app.config.chat", "").split("\"")[3];
        enter(7);
        Member other = new Member(url);
        // The second member joins room 7 with status 2 and payload "join"; the wait for two
        // members makes sure the relay target exists before sending.
        other.send(frame(7, "join", 2));
        await(() -> server.members(7).size() == 2);

        chat.sendMessage(new ChatMessage(7, "hello room"));
        await(() -> !other.received.isEmpty() && other.received.get(other.received.size() - 1).contains("hello room"));
        // The relayed frame of a sent ChatMessage carries type 1.
        assertEquals(1, JsonParser.parseString(other.received.get(other.received.size() - 1)).getAsJsonObject().get("type").getAsInt());

        DanmakuView overlay = new DanmakuView(app, null);
        DanmuPresenter live = new DanmuPresenter(overlay);
        // Idling lets the presenter's posted setup run, so the overlay is prepared before the push
        // arrives.
        ShadowLooper.idleMainLooper();
        // A status 1 frame from the other member is expected to appear on the overlay with its
        // payload as the text.
        other.send(frame(7, "hi from the room", 1));
        await(() -> !overlay.getDanmakus().isEmpty());
        assertEquals("hi from the room", String.valueOf(overlay.getDanmakus().get(0).text));
        live.destroy();
        other.close();
    }

    @Test
    public void callsGetTheirReplyOrTimeOut() throws Exception {
        enter(8);
        List<String> results = new CopyOnWriteArrayList<>();
        // ResponseCallback is an inner class of the manager, so it is created through chat.new;
        // the server is expected to answer with the same payload, "ping".
        chat.sendWithCallback(new ChatMessage(8, "ping"), chat.new ResponseCallback() {
            @Override
            void onSuccess(ChatMessage response) {
                results.add("reply " + response.getPayload());
            }
        });
        await(() -> results.contains("reply ping"));

        // Room 99 was never entered, so no reply comes and only onError should fire, with the
        // timeout message.
        chat.sendWithCallback(new ChatMessage(99, "nobody"), chat.new ResponseCallback() {
            @Override
            void onSuccess(ChatMessage response) {
                results.add("unexpected");
            }

            @Override
            void onError(MessageException exception) {
                results.add(exception.getMessage());
            }
        });
        // The timeout is measured on the wall clock. Robolectric empties the main looper between
        // tests, which drops the singleton's scheduled heartbeat, so one beat is delivered here.
        Thread.sleep(2100);
        chat.handleMessage(android.os.Message.obtain(null, 1));
        // The order must be the reply and then the timeout, and nothing from the second call's
        // onSuccess.
        assertEquals(List.of("reply ping", "调用超时"), results);
    }

    @Test
    public void exitLeavesAndClosesTheRoom() throws Exception {
        enter(9);
        chat.exitRoom(9);
        // Both the exit event and an empty member list on the server are required; room 10 was
        // never entered, yet it still reports "exited".
        await(() -> events.contains("exited 9 null") && server.members(9).isEmpty());
        chat.exitRoom(10);
        await(() -> events.contains("exited 10 null"));
    }
}
