/*
 * acquireConfig fetches the remote config, writes every entry of the response's data object into
 * the app_config preferences, and hands the same values to the callback on the main thread.
 * getString, getObject and get read only those preferences. So they return what the last
 * successful fetch stored, or the caller's default before any fetch has stored that key. loading
 * is true from the start of a fetch until it ends, on both the success and the failure path.
 */
package config;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.galvivo.request.utils.NetworkInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawable.AppContext;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the remote app config and caches each of its values in preferences, so a start without
 * the server goes on with the last one.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean loading;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_config", 0);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A missing key and JSON that parses to null both give def. Example: nothing stored under "x"
     * returns def without calling Gson.
     */
    public <T> T getObject(String key, Class<T> type, T def) {
        String json = getString(key, null);
        T value = json == null ? null : gson.fromJson(json, type);
        return value == null ? def : value;
    }

    /**
     * A cached value as the given type, or as a list of it when the value is a JSON array.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<?> type, T def) {
        String json = getString(key, null);
        if (json == null) {
            return def;
        }
        JsonElement value = JsonParser.parseString(json);
        // The stored text picks the shape. Example: "[1,2]" with type Integer is read as
        // List<Integer>, while an object is read as the type itself, so the caller's T must match
        // what was stored.
        T result = (T) gson.fromJson(value, value.isJsonArray() ? TypeToken.getParameterized(List.class, type).getType() : type);
        return result == null ? def : result;
    }

    public boolean isLoading() {
        return loading;
    }

    public void acquireConfig(ConfigCallback callback) {
        // Set before the request starts and cleared in both callbacks, so isLoading reports a
        // fetch in flight.
        loading = true;
        NetworkInitializer.request("config", null, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                loading = false;
                main.post(callback::onAcquireConfigFail);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx status reuses onFailure, so the callback gets the same failure as
                    // a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
                Map<String, String> values = new HashMap<>();
                SharedPreferences.Editor editor = prefs().edit();
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    JsonElement value = entry.getValue();
                    // Primitives are stored as their plain string and objects or arrays as JSON
                    // text. Example: {"a":"x","b":[1]} stores x and [1].
                    String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    values.put(entry.getKey(), text);
                    editor.putString(entry.getKey(), text);
                }
                // commit writes synchronously, so the values are in preferences before the
                // callback is posted.
                editor.commit();
                loading = false;
                main.post(() -> callback.onAcquireConfigSuccess(new AppConfig(values)));
            }
        });
    }
}
