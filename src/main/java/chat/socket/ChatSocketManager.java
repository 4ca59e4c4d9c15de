/*
 * Manages one socket per chat room and matches requests with their replies. enterRoom and exitRoom
 * run on the thread pool, keep the sockets in a concurrent map keyed by room id and report
 * outcomes through ChatEvents; when a provider is present, a successful enter queues an exit from
 * every other room. sendWithCallback tags a message with a fresh id and parks its callback in the
 * pending list. onMessageReceived parses incoming JSON and, for type 2, hands it to
 * dispatchResponse, which takes the callback out by id. A heartbeat every heartbeatInterval ms
 * runs checkTimeouts, which fails callbacks older than timeout.
 */
package chat.socket;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galvivo.plugin.chat.MessageException;
import com.galvivo.plugin.provider.IChatProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.drawable.HeartbeatHandler;

import messages.ChatMessage;
import messages.EnterCallback;

import provider.ProviderManager;

import logging.Logger;

import app.thread.ThreadPool;

import json.JsonHelper;

public class ChatSocketManager implements HeartbeatHandler.Callback {
    /**
     * The message id counter. It is incremented per registered callback, so the first id is 1001,
     * and it is static, shared by every instance.
     */
    private static int lastMessageId = 1000;
    /**
     * Both values are in ms. A callback created at t=100 is 1900 ms old at the t=2000 check, which
     * is not over 2000, so it fails at the t=4000 check.
     */
    private int timeout = 2000, heartbeatInterval = 2000;
    private static ChatSocketManager instance;
    private final int mode = 1;
    private final IChatProvider provider;
    private final MessageCache cache;
    /**
     * A ConcurrentHashMap is used because pool threads put and remove sockets while other threads
     * read the map.
     */
    private Map<Integer, RoomSocket> rooms;
    /**
     * A SparseArray is not thread-safe, so it is only read and changed inside the synchronized
     * methods and the constructor.
     */
    private SparseArray<ResponseCallback> pending;
    private HeartbeatHandler handler;
    /** 失败回调*/
    private ResponseCallback failureCallback = new ResponseCallback() {
        @Override protected void onSuccess(ChatMessage response) {
            if (null != response) response.cancel();
            notifyFailure(response, new MessageException("加入失败"));
        }

        @Override protected void onError(MessageException exception) {
            notifyFailure(null, exception);
        }
    };

    public ChatSocketManager() {
        provider = ProviderManager.getInstance().getProvider(IChatProvider.class);
        rooms = new ConcurrentHashMap<>();
        cache = new MessageCache();
        pending = new SparseArray<>();
        handler = new HeartbeatHandler(this);
        // The first heartbeat is scheduled here, and handleMessage re-posts it on each tick, so
        // timeout checks keep running.
        handler.sendEmptyMessageDelayed(1, heartbeatInterval);
    }

    private synchronized void checkTimeouts() {
        if (null == pending || pending.size() == 0) return;

        // Ids are collected first and removed afterwards, because removing entries while indexing
        // by keyAt would shift the later ones and skip them.
        Set<Integer> timedOutIds = new HashSet<>();
        for (int i = 0; i < pending.size(); i++) {
            int id = pending.keyAt(i);
            if (System.currentTimeMillis() - pending.get(id).createdAt > timeout)
                timedOutIds.add(id);
        }

        for (Integer id : timedOutIds) {
            ResponseCallback callback = pending.get(id);
            // The callback is removed before onError runs, so a late reply can no longer reach it
            // through dispatchResponse.
            pending.remove(id);
            callback.onError(new MessageException("调用超时"));
        }

        timedOutIds.clear();
    }

    private synchronized int registerCallback(ResponseCallback callback) {
        // After Integer.MAX_VALUE the counter wraps around to negative ids.
        int id = ++lastMessageId;
        pending.put(id, callback);
        return id;
    }

    private URI buildUri() throws URISyntaxException {
        if (null != provider) {
            // With no provider the URI is null, and that null is passed on to the new RoomSocket.
            return new URI(provider.getConfiguration().socketUrl);
        } else {
            return null;
        }
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from each building a manager.
     */
    public static ChatSocketManager getInstance() {
        if (instance == null) {
            synchronized (ChatSocketManager.class) {
                if (instance == null) instance = new ChatSocketManager();
            }
        }
        return instance;
    }

    private Map<String, String> buildAuthParams() {
        Map<String, String> param = new HashMap<>();
        // With no provider the map is empty, so the socket connects without a token.
        if (null != provider) param.put("token", provider.getToken());
        return param;
    }

    final void notifyFailure(ChatMessage response, MessageException exception) {
        // A failure without a response belongs to no known room.
        ChatEvents.getInstance().notifyFailure(response != null ? response.getRId() : -1, response, exception);
    }

    /**
     * The user is in one room at a time: entering rId leaves the others.
     */
    private void releaseRoom(int rId) {
        if (null != provider) {
            // Iterates over a copy of the keys because exitRoom's tasks remove entries from rooms.
            // exitRoom only queues work, so the other rooms are left after this method returns.
            for (Integer other : new HashSet<>(rooms.keySet())) {
                if (other != rId) exitRoom(other);
            }
        }
    }

    public void exitRoom(final int rId) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override public void run() {
                RoomSocket socket = rooms.get(rId);
                // A room without a socket has nothing to send or close.
                if (socket == null) {
                    ChatEvents.getInstance().notifyExited(rId);
                    return;
                }
                // The message is sent with a callback that closes the socket on reply or error.
                // The socket is also closed and removed right away, so ChatEvents hears of the
                // exit without waiting for the reply.
                ChatMessage message = cache.create(rId, 1);
                sendWithCallback(message, new ResponseCallback() {
                    @Override protected void onSuccess(ChatMessage response) {
                        socket.close();
                    }

                    @Override public void onError(MessageException exception) {
                        socket.close();
                    }
                });

                rooms.remove(rId);
                socket.close();
                ChatEvents.getInstance().notifyExited(rId);

                Logger.log("exitRoom=" + rId + " socket cache size=" + rooms.size());
            }
        });
    }

    /**
     * Runs on the thread pool. Any existing socket for the room is closed and replaced.
     * connectBlocking holds the pool thread until the connection succeeds or fails. An exception,
     * such as a malformed socket URL, is reported as a connection error too.
     */
    public void enterRoom(final int rId, EnterCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override public void run() {
                try {
                    if (rooms.get(rId) != null) {
                        try {
                            if (rooms.get(rId).isOpen()) rooms.get(rId).close();
                        } catch (Exception e) {
                            // Close errors are only printed, so the replacement socket is still
                            // created.
                            e.printStackTrace();
                        }

                        rooms.remove(rId);
                    }
                    // The socket is in rooms before connectBlocking returns, and it is removed
                    // again if the connection fails.
                    rooms.put(rId, new RoomSocket(rId, buildUri(), buildAuthParams()));
                    if (rooms.get(rId).connectBlocking()) {
                        // On success, observers are told first, then the enter callback is
                        // registered, the other rooms are left, and finally the join message is
                        // sent.
                        notifyEntered(rId);
                        ChatEvents.getInstance().registerEnter(rId, callback);
                        releaseRoom(rId);
                        // 发送入群消息
                        sendWithCallback(cache.create(rId, 0), failureCallback);
                    } else {
                        rooms.remove(rId);
                        notifyError(rId, new MessageException("连接出错"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(rId, new MessageException("连接出错"));
                }
            }
        });
    }

    public void notifyError(int rId, MessageException error) {
        ChatEvents.getInstance().notifyError(rId, error);
    }

    public void notifyEntered(int rId) {
        ChatEvents.getInstance().notifyEntered(rId);
    }

    /**
     * Replies are matched by msgId and unknown ids are ignored. An answered callback leaves the
     * pending list, so it cannot time out afterwards.
     */
    public synchronized void dispatchResponse(ChatMessage response) {
        if (response == null) return;
        int msgId = response.getMsgId();
        ResponseCallback callback = pending.get(msgId);
        if (callback == null) return;
        pending.remove(msgId);
        callback.onSuccess(response);
    }

    /** 收到消息*/
    public void onMessageReceived(String message) {
        Logger.log("notifyMessageReceived:" + message);
        if (TextUtils.isEmpty(message)) return;
        try {
            ChatMessage data = JsonHelper.getInstance().fromJson(message, ChatMessage.class);
            // Routing goes by type: type 1 is pushed only when cache.contains is false, type 0 is
            // reported as a response, and type 2 is matched to a callback only when cache.contains
            // is true. Other types are only recorded. Parse errors are caught below and only
            // printed.
            cache.record(data);
            // 推送消息
            if (data.getType() == 1 && !cache.contains(data)) {
                ChatEvents.getInstance().notifyPush(data.getRId(), data);
            }
            // 普通消息回执
            if (data.getType() == 0) {
                ChatEvents.getInstance().notifyResponse(data.getRId(), data);
            }
            // 回调函数
            if (data.getType() == 2 && cache.contains(data)) {
                dispatchResponse(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 发送消息*/
    public void sendMessage(ChatMessage message) {
        // Only a negative room id throws, so room 0 is accepted.
        if (message.getRId() < 0) throw new RuntimeException("data.getRId() must be set!");
        // 数据为空时构造消息
        if (message.getPayload() == null) cache.stamp(message);
        // 消息发送
        if (rooms.get(message.getRId()) != null) {
            message.setStatus(1);
            message.setPriority(2);
            ChatEvents.getInstance().notifySent(message.getRId(), message);
            rooms.get(message.getRId()).send(message.toString());
        }
    }

    /** 传入回调方法*/
    public void sendWithCallback(ChatMessage message, ResponseCallback callback) {
        if (message.getRId() < 0) throw new RuntimeException("data.getRId() must be set!");

        if (message.getPayload() == null) cache.stamp(message);

        // The callback is registered before sending so that a fast reply can already find it. If
        // the room has no socket, nothing is sent and the callback ends through checkTimeouts.
        int callbackId = registerCallback(callback);
        message.setMsgId(callbackId);
        // Plain sendMessage sets status 1 and priority 2, while this path sets status 2 and leaves
        // the priority unchanged.
        message.setStatus(2);

        if (rooms.get(message.getRId()) != null) rooms.get(message.getRId()).send(message.toString());
    }

    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The heartbeat is re-posted before the check, so it keeps running even if
                // checkTimeouts throws.
                handler.sendEmptyMessageDelayed(1, heartbeatInterval);
                checkTimeouts();
                break;
            default:
                break;
        }
    }

    /**
     * createdAt is stamped when the callback object is built, not when it is registered, so time
     * spent before sendWithCallback counts toward the timeout.
     */
    public abstract class ResponseCallback {
        public long createdAt = System.currentTimeMillis();

        abstract void onSuccess(ChatMessage response);

        /**
         * The default onError only prints the exception, and subclasses override it to react.
         */
        void onError(MessageException exception) {
            exception.printStackTrace();
        }
    }
}
