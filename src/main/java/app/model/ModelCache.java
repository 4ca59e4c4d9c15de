/*
 * Process-wide singleton that keeps four concurrent maps, all keyed by a long id: download items,
 * progress callbacks, extras and ModelInfo records. Only the models map has a persistent side.
 * loadModels fills it once from ModelStore on a background thread, and putModel and removeModels
 * write their changes through to that store. The other three maps live only in memory and are
 * filled by the put methods. buildDetail reads all three with the same id. Lookups scan the models
 * linearly, so when several entries match, the one returned depends on ConcurrentHashMap iteration
 * order.
 */
package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.downloader.h.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadProgressCallback;
import download.EmptyDownloadExtra;
import download.EmptyDownloadProgressCallback;

import app.util.DownloadConfigUtils;

import app.log.AppLogger;

import app.info.ModelInfo;

import app.thread.ThreadPool;

import org.json.JSONObject;

public class ModelCache {
    /**
     * Read without the lock by the loader's first check; volatile makes the true written under the
     * lock visible to runs on other pool threads.
     */
    private volatile boolean loaded = false;
    /**
     * Tasks are keyed by their own getId(). buildDetail reads the listener and extra maps with
     * that same id, so callers must store them under it.
     */
    private final ConcurrentHashMap<Long, DownloadItem> tasks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadProgressCallback> listeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadExtra> extras = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, ModelInfo> models = new ConcurrentHashMap<>();

    private ModelCache() {
    }

    public static ModelCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Tries three matches in order and returns the first hit. First, getModelId() is compared with
     * info.h(). Next, getId() is compared with the long read from "extra" in the JSON in info.s().
     * Last, getKey() is compared with info.tc(). For example, if s() holds {"extra":42} and
     * nothing matched in the first pass, the model whose getId() is 42 is returned.
     */
    public ModelInfo findModelByInfo(b info) {
        if (info == null) return null;
        for (ModelInfo model : models.values()) {
            if (model != null && model.getModelId() == info.h()) {
                return model;
            }
        }
        if (!TextUtils.isEmpty(info.s())) {
            try {
                // Bad JSON goes to the catch, which passes it to mq.d, and the lookup falls
                // through to the key pass. A zero id skips the id scan.
                long modelId = DownloadConfigUtils.optLong(new JSONObject(info.s()), "extra");
                if (modelId != 0) {
                    for (ModelInfo model : models.values()) {
                        if (model != null && model.getId() == modelId) {
                            return model;
                        }
                    }
                    // Reached only when a non-zero id matched no model; the search still goes on
                    // to the key pass.
                    AppLogger.getInstance().logEvent("getNativeModelByInfo");
                }
            } catch (Exception ignore) {
                mq.d(ignore);
            }
        }
        for (ModelInfo model : models.values()) {
            if (model != null && TextUtils.equals(model.getKey(), info.tc())) {
                return model;
            }
        }
        return null;
    }


    /**
     * Clears only the in-memory task, listener and extra for this id; the ModelInfo and its stored
     * copy stay.
     */
    public void removeEntries(long id) {
        tasks.remove(id);
        listeners.remove(id);
        extras.remove(id);
    }

    public ConcurrentHashMap<Long, ModelInfo> getModels() {
        return models;
    }

    public DownloadExtra getExtra(long modelId) {
        return extras.get(modelId);
    }

    public ModelInfo getModel(long modelId) {
        return models.get(modelId);
    }

    public DownloadItem getTask(long modelId) {
        return tasks.get(modelId);
    }

    /**
     * Renames, in memory only, each model whose key equals key, and returns the renamed models
     * keyed by getId(). An empty key or name changes nothing and returns an empty map. Nothing is
     * written to ModelStore here.
     */
    @NonNull
    public Map<Long, ModelInfo> updateModelsByName(String key, String name) {
        Map<Long, ModelInfo> updated = new HashMap<>();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name)) {
            return updated;
        }
        for (ModelInfo model : models.values()) {
            if (model != null && TextUtils.equals(model.getKey(), key)) {
                model.setName(name);
                updated.put(model.getId(), model);
            }
        }
        return updated;
    }

    public ModelInfo findModelById(int taskId) {
        for (ModelInfo modelInfo : models.values()) {
            if (modelInfo != null && modelInfo.getModelId() == taskId) {
                return modelInfo;
            }
        }
        return null;
    }

    public ModelInfo findModelByTag(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        for (ModelInfo modelInfo : models.values()) {
            if (modelInfo != null && tag.equals(modelInfo.getTag())) {
                return modelInfo;
            }
        }
        return null;
    }

    public void putExtra(long modelId, DownloadExtra extra) {
        if (extra == null) return;
        extras.put(modelId, extra);
    }

    public void putListener(long modelId, DownloadProgressCallback listener) {
        if (listener == null) return;
        listeners.put(modelId, listener);
    }

    /**
     * Besides caching the task under getId(), copies that id and the task's extra id onto the
     * task's owner, when it has one.
     */
    public void putTask(DownloadItem task) {
        if (task == null) return;
        tasks.put(task.getId(), task);
        if (task.getOwner() != null) {
            task.getOwner().setModelId(task.getId());
            task.getOwner().setExtraId(task.getExtraId());
        }
    }

    public DownloadProgressCallback getListener(long modelId) {
        return listeners.get(modelId);
    }

    /**
     * Returns at once, so models may still be empty just after this call. The check before the
     * lock skips locking once loading is done. The check inside the lock stops a second queued run
     * from loading again. The lock is the same monitor that putModel and removeModels hold, so
     * loading never interleaves with them.
     */
    public void loadModels() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (loaded) return;
                synchronized (ModelCache.this) {
                    if (loaded) return;
                    // putAll replaces any in-memory model that has the same id with the stored
                    // one.
                    models.putAll(ModelStore.getInstance().loadAll());
                    loaded = true;
                }
            }
        }, true);
    }

    public ModelInfo findModelByKey(String key) {
        if (TextUtils.isEmpty(key)) return null;
        for (ModelInfo model : models.values()) {
            if (model != null && key.equals(model.getKey())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Only DownloadModelExt tasks receive the tag; other tasks with a matching key are skipped.
     */
    public void updateTaskTags(String key, String tag) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tag)) return;
        for (DownloadItem task : tasks.values()) {
            if (task instanceof DownloadModelExt && TextUtils.equals(task.getKey(), key)) {
                ((DownloadModelExt) task).setTag(tag);
            }
        }
    }

    /**
     * The result always has a listener and an extra, falling back to empty ones, but its model is
     * null when no task was put for this id.
     */
    @NonNull
    public DownloadModel buildDetail(long modelId) {
        DownloadModel detail = new DownloadModel();
        detail.id = modelId;
        detail.model = getTask(modelId);
        detail.eventConfig = getListener(modelId);
        if (detail.eventConfig == null) {
            detail.eventConfig = new EmptyDownloadProgressCallback();
        }
        detail.controller = getExtra(modelId);
        if (detail.controller == null) {
            detail.controller = new EmptyDownloadExtra();
        }
        return detail;
    }

    /**
     * Removes the ids from memory first, then deletes them from ModelStore as strings: ids [3, 7]
     * become ["3", "7"].
     */
    public synchronized void removeModels(List<Long> ids) {
        List<String> idStrings = new ArrayList<>();
        for (long id : ids) {
            idStrings.add(String.valueOf(id));
            models.remove(id);
        }
        ModelStore.getInstance().deleteByIds(idStrings);
    }

    public synchronized void putModel(ModelInfo model) {
        if (model == null) return;
        models.put(model.getId(), model);
        ModelStore.getInstance().saveModel(model);
    }

    /**
     * The JVM creates instance once, during class initialisation triggered by the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static ModelCache instance = new ModelCache();
    }
}
