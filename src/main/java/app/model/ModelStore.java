/*
 * Persists ModelInfo records in the download_models preferences. saveModel writes one Gson JSON
 * string under the ad id as a decimal string, loadAll reads every entry back into a map keyed by
 * id, and deleteByIds takes keys in that same string form.
 */
package app.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DownloadSdkHolder;
import app.info.ModelInfo;

/**
 * Keeps the download records in preferences, one JSON entry per ad id.
 */
public class ModelStore {
    private static final ModelStore INSTANCE = new ModelStore();
    private final Gson gson = new Gson();

    public static ModelStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return DownloadSdkHolder.getContext().getSharedPreferences("download_models", 0);
    }

    public Map<Long, ModelInfo> loadAll() {
        Map<Long, ModelInfo> models = new HashMap<>();
        for (Object json : prefs().getAll().values()) {
            // Every value is cast to String, so the file must hold only entries saveModel wrote.
            ModelInfo model = gson.fromJson((String) json, ModelInfo.class);
            models.put(model.getId(), model);
        }
        return models;
    }

    public void saveModel(ModelInfo model) {
        prefs().edit().putString(String.valueOf(model.getId()), gson.toJson(model)).apply();
    }

    public void deleteByIds(List<String> ids) {
        // All removals share one editor and are applied together; apply writes to disk in the
        // background.
        SharedPreferences.Editor editor = prefs().edit();
        for (String id : ids) {
            editor.remove(id);
        }
        editor.apply();
    }
}
