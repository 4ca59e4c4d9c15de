/*
 * Probes the "server/status" endpoint after a local connectivity test and reports up or down to a
 * single pending Callback on the main thread. The answer's "data" object maps each service to a
 * boolean, and every one must be true except the services added through addIgnored. ready keeps
 * the outcome of the last request that got an HTTP answer; the offline and failure branches leave
 * it untouched.
 */
package server;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.galvivo.request.utils.NetworkInitializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.drawable.AppContext;
import connectivity.NetworkUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Checks that the network is there and the server's services are up, except the ignored ones. A
 * passed check stays ready for the rest of the process.
 */
public class ServerChecker {
    public interface Callback {
        void onFail();

        void onSuccess();
    }

    /**
     * Static and shared by every check; a copy-on-write set lets services be added while a
     * response is being scanned.
     */
    private static final Set<String> ignored = new CopyOnWriteArraySet<>();
    private static final ServerChecker INSTANCE = new ServerChecker();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private volatile Callback pending;

    public static void addIgnored(String service) {
        ignored.add(service);
    }

    public static ServerChecker getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    public void check(Callback callback) {
        // Stored first so that even the offline branch, which reports at once, finds its callback.
        pending = callback;
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            report(false);
            return;
        }
        NetworkInitializer.request("server/status", null, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                report(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                boolean up = response.isSuccessful();
                if (up) {
                    for (Map.Entry<String, JsonElement> service : JsonParser.parseString(body).getAsJsonObject()
                            .getAsJsonObject("data").entrySet()) {
                        // Example: data {"a":true,"b":false} with "b" ignored leaves up true;
                        // without the ignore it turns false and stays false for the rest of the
                        // loop.
                        up &= ignored.contains(service.getKey()) || service.getValue().getAsBoolean();
                    }
                }
                ready = up;
                report(up);
            }
        });
    }

    /**
     * Posts to the main looper and reads pending there, clearing it, so a callback hears at most
     * one report and nothing runs once release has emptied the slot.
     */
    private void report(boolean up) {
        main.post(() -> {
            Callback callback = pending;
            pending = null;
            if (callback == null) {
                return;
            }
            if (up) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        });
    }

    /** Drops the answer of a check still under way. */
    public void release() {
        pending = null;
    }
}
