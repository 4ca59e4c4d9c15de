/*
 * Shares one Gson instance behind a process-wide singleton for parsing and writing JSON.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson.
 */
public class JsonHelper {
    private static final JsonHelper INSTANCE = new JsonHelper();
    /**
     * Gson is thread-safe, so all callers share this one instance.
     */
    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** A list that can be added to; empty for no JSON. */
    public <T> List<T> fromJsonList(String json, Class<T> type) {
        // getParameterized builds List<type> at runtime because the generic type is erased.
        // Without it, elements would come back as Gson's default maps.
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
