/*
 * Stand-in for the app's backend server (not available): a small HTTP server on loopback that
 * does the server's work on the data it holds. It serves the service status and the app config
 * from the JSON file it is given, issues an RSA key pair and a session token for the second public
 * key, keeps the events it is sent, stores the danmaku sent to it and lists them back by movie and
 * time, serves the third-party danmaku lists of the file under /third/, and serves files from the
 * file's folder under /static/. Success is code 200.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> danmus = new ConcurrentHashMap<>();
    private final AtomicLong nextDanmuId = new AtomicLong();
    private final File configFile;
    private final HttpServer server;

    public BackendServer(File configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The next `times` requests to path answer 500. */
    public void fail(String path, int times) {
        failures.put(path, times);
    }

    private JsonObject file() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Integer left = failures.get(path);
        if (left != null && left > 0) {
            failures.put(path, left - 1);
            send(exchange, 500, "{}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object data;
        if (path.equals("/server/status")) {
            data = file().get("services");
        } else if (path.equals("/config")) {
            data = file().get("config");
        } else if (path.equals("/publicKey")) {
            data = issueKey();
        } else if (path.equals("/event")) {
            events.add(JsonParser.parseString(body).getAsJsonObject().get("event").getAsString());
            data = null;
        } else if (path.equals("/danmu/list")) {
            data = listDanmu(query(exchange));
        } else if (path.equals("/danmu/send")) {
            data = storeDanmu(JsonParser.parseString(body).getAsJsonObject());
        } else if (path.startsWith("/third/")) {
            JsonElement list = file().getAsJsonObject("thirdDanmu").get(path.substring(6));
            send(exchange, list == null ? 404 : 200, list == null ? "" : list.toString());
            return;
        } else if (path.startsWith("/static/")) {
            File file = new File(configFile.getParentFile(), path.substring(8));
            if (!file.isFile()) {
                send(exchange, 404, "");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            return;
        } else {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("msg", "ok");
        result.put("data", data);
        send(exchange, 200, new Gson().toJson(result));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private List<Map<String, Object>> listDanmu(Map<String, String> params) {
        long start = Long.parseLong(params.getOrDefault("danmuStart", "0"));
        long end = Long.parseLong(params.getOrDefault("danmuEnd", String.valueOf(Long.MAX_VALUE)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> danmu : danmus.getOrDefault(params.get("movieKey"), new ArrayList<>())) {
            long time = ((Number) danmu.get("time")).longValue();
            if (time >= start && time <= end) list.add(danmu);
        }
        return list;
    }

    private String storeDanmu(JsonObject sent) {
        Map<String, Object> danmu = new HashMap<>();
        danmu.put("id", nextDanmuId.incrementAndGet());
        danmu.put("time", sent.get("danmuTime").getAsLong());
        danmu.put("content", sent.get("danmuContent").getAsString());
        danmu.put("attrs", sent.get("danmuAttrs").getAsString());
        danmus.computeIfAbsent(sent.get("movieKey").getAsString(), key -> new CopyOnWriteArrayList<>()).add(danmu);
        return String.valueOf(danmu.get("id"));
    }

    private Map<String, String> issueKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            String publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
            String token = UUID.randomUUID().toString();
            tokens.put(token, publicKey);
            Map<String, String> key = new HashMap<>();
            key.put("publicKey", publicKey);
            key.put("token", token);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
