/*
 * Serves one generated 64 KiB body over HTTP on a loopback port the system picks, so download
 * tests get a real server they steer through its volatile fields. Every request is logged by
 * method and clickid header. While failuresLeft lasts it gets a 404; otherwise HEAD gets headers
 * only and GET gets the body from its Range offset on. When gate is set, HEAD replies and the
 * second part of each body wait on it, letting a test hold a download mid-way and release it with
 * countDown.
 */
package app.download;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: serves one file on loopback, with Range requests, failures on demand, a body cut short on demand, and a gate that holds header requests and each body half way. */
public class ApkServer implements AutoCloseable {
    public final byte[] body = new byte[64 * 1024];
    final List<String> clickIds = new CopyOnWriteArrayList<>();
    public final List<String> methods = new CopyOnWriteArrayList<>();
    public volatile int failuresLeft;
    /** Announces twice the length it sends, then closes the connection. */
    public volatile boolean cutShort;
    public volatile CountDownLatch gate;
    private final HttpServer server;

    public ApkServer() throws Exception {
        // FileProvider keeps the roots of the first test's files dir; Robolectric gives each test a new one.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Each byte is (byte)(i * 31), so any misplaced or missing range shows up in an array
        // comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf records a missing header as "null" instead of failing.
            clickIds.add(String.valueOf(exchange.getRequestHeaders().getFirst("clickid")));
            methods.add(exchange.getRequestMethod());
            if (failuresLeft > 0) {
                failuresLeft--;
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit, so "bytes=32768-" yields 32768; with no header the whole
            // body is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (exchange.getRequestMethod().equals("HEAD")) {
                // Waiting here delays the moment the client learns the length.
                awaitGate();
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            // The announced length is what remains from the offset, doubled under cutShort: from 0
            // that is 65536, or 131072 when cut short.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, (cutShort ? 2 : 1) * (body.length - from));
            try (OutputStream out = exchange.getResponseBody()) {
                // A fresh request writes 32768 bytes before the gate; a ranged request writes
                // nothing before it and the rest after.
                int half = from == 0 ? body.length / 2 : from;
                out.write(body, from, half - from);
                out.flush();
                awaitGate();
                out.write(body, half, body.length - half);
            } catch (java.io.IOException e) {
                // Write errors, such as a client that went away mid-body, are swallowed; under
                // cutShort the error from closing short of the announced length is rethrown
                // instead.
                if (cutShort) throw e; // the server then drops the connection
            }
        });
        // A pool, so a handler blocked on the gate does not stall other requests, e.g. a GET
        // arriving while the HEAD still waits.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private void awaitGate() {
        // Read once so the null check and the await use the same latch even if a test replaces
        // gate; the wait gives up after 10 seconds.
        CountDownLatch wait = gate;
        try {
            if (wait != null) wait.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
