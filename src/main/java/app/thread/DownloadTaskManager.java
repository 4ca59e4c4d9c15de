/*
 * Keeps download tasks keyed by download URL or, when the "filter_download_url_key" setting is 1,
 * by a name the APK name cache ties to that URL. submitTask restarts an active task with the same
 * key, else takes one from a pool of released tasks, else builds a new DownloadTaskImpl, and each
 * path files the task in the active map. The find, update, flag and release methods resolve the
 * key the same way, so callers pass only the URL. releaseTask moves finished tasks into the pool,
 * where a timed sweep drops ones idle for over five minutes, and error listeners are called back
 * on the main thread.
 */
package app.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.h.b;
import com.ss.android.socialbase.downloader.u.d;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadProgressCallback;
import download.DownloadEventListener;
import app.api.AdInfo;

import app.callback.ErrorCallback;

import app.contract.ItemClickListener;
import app.contract.VisibilityListener;

import app.download.ApkNameCache;
import app.download.DownloadTaskConfigurer;
import app.download.DownloadSdkHolder;
import app.download.DownloadTaskImpl;

import app.model.DownloadModelExt;
import app.model.ModelCache;

import org.json.JSONObject;

/**
 * One shared instance per process, reached through getInstance, so every caller sees the same
 * active map, pool and listener list.
 */
public class DownloadTaskManager {

    /**
     * Pool of released, reset tasks. Reuse takes index 0 and release appends at the end, so the
     * oldest released task is reused first.
     */
    private final List<DownloadTaskConfigurer> waitingTasks = new CopyOnWriteArrayList<>();
    /**
     * Active tasks keyed by download URL, or by a cached or newly built name when the filter
     * setting is 1 and such a name is not empty.
     */
    private final Map<String, DownloadTaskConfigurer> runningTasks = new ConcurrentHashMap<>();
    /**
     * Holds each ErrorCallback either directly or wrapped in a SoftReference, and
     * notifyListenersWithEvent unwraps both forms. Copy-on-write lets the main-thread loop iterate
     * while addListener appends from other threads.
     */
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Epoch milliseconds of the last sweep. It starts at 0, so the first release that finds a task
     * always passes the five-minute gate.
     */
    private long lastCleanTime;

    private DownloadTaskManager() {
    }

    private static volatile DownloadTaskManager instance;

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the second null check stops two threads that both saw null from building two instances.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) instance = new DownloadTaskManager();
            }
        }
        return instance;
    }

    /**
     * The pool size is checked again under the lock because submitTask tested it without the lock.
     * If another caller has drained the pool in between, a fresh task is built instead of
     * remove(0) throwing on an empty list.
     */
    private synchronized void reuseTask(Context context, int option,
                                        DownloadEventListener listener,
                                        AdInfo adInfo) {
        if (waitingTasks.size() <= 0) {
            createAndRunTask(context, option, listener, adInfo);
        } else {
            DownloadTaskConfigurer task = waitingTasks.remove(0);
            task.bindContext(context)
                    .setTaskOption(option, listener)
                    .setAdInfo(adInfo)
                    .start();
            runningTasks.put(adInfo.getDownloadUrl(), task);
        }
    }

    /**
     * Like reuseTask, but names the file after the key, files the task under the key instead of
     * the URL, and records the key with the URL in the name cache so later lookups by URL resolve
     * to this key.
     */
    private synchronized void reuseTaskWithKey(Context context, int option,
                                               DownloadEventListener listener,
                                               AdInfo adInfo,
                                               String key) {
        if (waitingTasks.size() <= 0) {
            createTaskWithKey(context, option, listener, adInfo, key);
        } else {
            DownloadTaskConfigurer task = waitingTasks.remove(0);
            task.bindContext(context)
                    .setTaskOption(option, listener)
                    .setAdInfo(adInfo)
                    .setFileName(key)
                    .start();
            runningTasks.put(key, task);
            ApkNameCache.getInstance().cacheMapping(key, adInfo.getDownloadUrl());
        }
    }

    private void createAndRunTask(Context context, int option,
                                  DownloadEventListener listener,
                                  AdInfo adInfo) {
        // A null ad builds nothing. submitTask already rejects null, so this guards only other
        // callers.
        if (adInfo == null) return;
        DownloadTaskConfigurer task = new DownloadTaskImpl();
        task.bindContext(context)
                .setTaskOption(option, listener)
                .setAdInfo(adInfo)
                .start();
        runningTasks.put(adInfo.getDownloadUrl(), task);
    }

    private void createTaskWithKey(Context context, int option,
                                   DownloadEventListener listener,
                                   AdInfo adInfo,
                                   String key) {
        if (adInfo == null) return;
        DownloadTaskConfigurer task = new DownloadTaskImpl();
        task.bindContext(context)
                .setTaskOption(option, listener)
                .setAdInfo(adInfo)
                .setFileName(key)
                .start();
        runningTasks.put(key, task);
        ApkNameCache.getInstance().cacheMapping(key, adInfo.getDownloadUrl());
    }

    // Runs the expiry sweep over pooled tasks at most once every five minutes.
    private void tryCleanExpired() {
        long now = System.currentTimeMillis();
        if (now - lastCleanTime < 300 * 1000L) return;
        // The timestamp is updated before the empty-pool check, so a pass with an empty pool still
        // uses up the next five minutes.
        lastCleanTime = now;
        if (waitingTasks.isEmpty()) return;
        removeExpiredTasks();
    }

    private void removeExpiredTasks() {
        // A pooled task is dropped only if it is not running and its last use is more than 300000
        // ms old. For example, a task last used at t=0 is kept at t=300000 and dropped at
        // t=300001. Matches are collected first and removed in one removeAll call.
        long cutoff = System.currentTimeMillis();
        List<DownloadTaskConfigurer> toRemove = new ArrayList<>();
        for (DownloadTaskConfigurer t : waitingTasks) {
            if (!t.isRunning() && cutoff - t.getLastUsedTime() > 300 * 1000L) {
                t.reset();
                toRemove.add(t);
            }
        }
        if (!toRemove.isEmpty()) waitingTasks.removeAll(toRemove);
    }

    public void submitTask(Context context, int option,
                           DownloadEventListener listener,
                           AdInfo adInfo) {
        // The URL is required because it is the fallback key for every lookup.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getDownloadUrl())) return;

        JSONObject settings = DownloadSdkHolder.getSettings();
        // The flag is read on every call, so a settings change applies from the next submit.
        boolean filterUrlKey = settings.optInt("filter_download_url_key", 0) == 1;

        String resolvedKey = ApkNameCache.getInstance().resolveCachedName(adInfo.getDownloadUrl());
        DownloadTaskConfigurer existingTask;

        // URL keying is used unless the flag is on and the cache already resolves a name for this
        // URL.
        if (!filterUrlKey || TextUtils.isEmpty(resolvedKey)) {
            existingTask = runningTasks.get(adInfo.getDownloadUrl());
        } else {
            existingTask = runningTasks.get(resolvedKey);
            // Only a DownloadModelExt carries a file name here. An existing name is kept, and an
            // empty one takes the resolved key so the file matches its map key.
            if (adInfo instanceof DownloadModelExt) {
                DownloadModelExt dm = (DownloadModelExt) adInfo;
                if (TextUtils.isEmpty(dm.getFileName())) dm.setFileName(resolvedKey);
            }
        }

        // An active task with the same key is re-bound and started again rather than duplicated,
        // and its map entry is left unchanged.
        if (existingTask != null) {
            existingTask.bindContext(context)
                    .setTaskOption(option, listener)
                    .setAdInfo(adInfo)
                    .start();
        } else if (!waitingTasks.isEmpty()) {
            // With the flag off, the pooled task is keyed by URL. The branches below choose
            // between a resolved name and a freshly built one.
            if (!filterUrlKey) {
                reuseTask(context, option, listener, adInfo);
            } else if (!TextUtils.isEmpty(resolvedKey)) {
                reuseTaskWithKey(context, option, listener, adInfo, resolvedKey);
            } else {
                // No cached name exists yet, so one is built from the ad. An empty result falls
                // back to URL keying.
                String newKey = ApkNameCache.getInstance().buildCacheKey(adInfo);
                if (TextUtils.isEmpty(newKey)) {
                    reuseTask(context, option, listener, adInfo);
                } else {
                    reuseTaskWithKey(context, option, listener, adInfo, newKey);
                    if (adInfo instanceof DownloadModelExt) {
                        DownloadModelExt dm = (DownloadModelExt) adInfo;
                        if (TextUtils.isEmpty(dm.getFileName())) dm.setFileName(newKey);
                    }
                }
            }
        } else {
            // The pool is empty: the same three-way key choice applies, but each branch builds a
            // new task.
            if (!filterUrlKey) {
                createAndRunTask(context, option, listener, adInfo);
            } else if (!TextUtils.isEmpty(resolvedKey)) {
                createTaskWithKey(context, option, listener, adInfo, resolvedKey);
            } else {
                String newKey = ApkNameCache.getInstance().buildCacheKey(adInfo);
                if (TextUtils.isEmpty(newKey)) {
                    createAndRunTask(context, option, listener, adInfo);
                } else {
                    createTaskWithKey(context, option, listener, adInfo, newKey);
                    if (adInfo instanceof DownloadModelExt) {
                        DownloadModelExt dm = (DownloadModelExt) adInfo;
                        if (TextUtils.isEmpty(dm.getFileName())) dm.setFileName(newKey);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty URL, when no tasks are active, or when the stored task is not a
     * DownloadTaskImpl. With the flag on, the resolved name is looked up, falling back to the URL
     * when none resolves.
     */
    public DownloadTaskImpl findTask(String url) {
        if (runningTasks == null || runningTasks.size() == 0 || TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadTaskConfigurer t;
        JSONObject settings = DownloadSdkHolder.getSettings();
        boolean filterUrlKey = settings.optInt("filter_download_url_key", 0) == 1;
        String resolvedKey = ApkNameCache.getInstance().resolveCachedName(url);
        if (filterUrlKey && !TextUtils.isEmpty(resolvedKey)) {
            t = runningTasks.get(resolvedKey);
        } else {
            t = runningTasks.get(url);
        }
        // instanceof also rejects null, so a key with no active task returns null here.
        if (t instanceof DownloadTaskImpl) {
            return (DownloadTaskImpl) t;
        }
        return null;
    }

    public void updateTask(String url, long size, int state,
                           DownloadProgressCallback progressCallback,
                           DownloadExtra extra) {
        updateTaskFields(url, size, state, progressCallback, extra, null, null);
    }

    public void updateTaskWithListener(String url, long size, int state,
                                       DownloadProgressCallback progressCallback,
                                       DownloadExtra extra,
                                       VisibilityListener visibilityListener) {
        updateTaskFields(url, size, state, progressCallback, extra, null, visibilityListener);
    }

    /**
     * Does nothing for an empty URL or when no active task matches. The two wrappers above pass
     * null for the listeners they do not take.
     */
    public void updateTaskFields(String url, long size, int state,
                                 DownloadProgressCallback progressCallback,
                                 DownloadExtra extra,
                                 ItemClickListener clickListener,
                                 VisibilityListener visibilityListener) {
        if (TextUtils.isEmpty(url)) return;
        boolean filterUrlKey = DownloadSdkHolder.getSettings()
                .optInt("filter_download_url_key", 0) == 1;
        String resolvedKey = ApkNameCache.getInstance().resolveCachedName(url);
        DownloadTaskConfigurer t;
        if (filterUrlKey && !TextUtils.isEmpty(resolvedKey)) {
            t = runningTasks.get(resolvedKey);
        } else {
            t = runningTasks.get(url);
        }
        if (t != null) {
            // setStatus is called last in the chain, after the size, callbacks and extra have been
            // applied to the task.
            t.setFileSize(size)
                    .setProgressCallback(progressCallback)
                    .setDownloadExtra(extra)
                    .setItemClickListener(clickListener)
                    .setVisibilityListener(visibilityListener)
                    .setStatus(state);
        }
    }

    /**
     * A task moves to the pool only when hasStatus(state) holds, and forgets its ad there;
     * otherwise it stays active under its key. The expiry sweep is tried on every release that
     * finds a task, and its own timer limits how often it runs.
     */
    public void releaseTask(String url, int state) {
        if (TextUtils.isEmpty(url)) return;
        JSONObject settings = DownloadSdkHolder.getSettings();
        boolean filterUrlKey = settings.optInt("filter_download_url_key", 0) == 1;
        String resolvedKey = ApkNameCache.getInstance().resolveCachedName(url);
        DownloadTaskConfigurer t;
        if (filterUrlKey && !TextUtils.isEmpty(resolvedKey)) {
            t = runningTasks.get(resolvedKey);
        } else {
            t = runningTasks.get(url);
        }
        if (t != null) {
            // reset runs before the task joins the pool, so a later reuse starts from cleared
            // state. A task whose status does not match is left active and is not reset.
            if (t.hasStatus(state)) {
                t.reset();
                waitingTasks.add(t);
                if (filterUrlKey && !TextUtils.isEmpty(resolvedKey)) {
                    runningTasks.remove(resolvedKey);
                    // The cache entry whose value is this key is dropped too, so the URL stops
                    // resolving to the freed key and the next submit resolves or builds a key
                    // afresh.
                    ApkNameCache.getInstance().removeByValue(resolvedKey);
                } else {
                    runningTasks.remove(url);
                }
            }
            tryCleanExpired();
        }
    }

    public void setTaskFlag(String url, boolean flag) {
        if (TextUtils.isEmpty(url)) return;
        boolean filterUrlKey = DownloadSdkHolder.getSettings()
                .optInt("filter_download_url_key", 0) == 1;
        String resolvedKey = ApkNameCache.getInstance().resolveCachedName(url);
        DownloadTaskConfigurer t;
        if (filterUrlKey && !TextUtils.isEmpty(resolvedKey)) {
            t = runningTasks.get(resolvedKey);
        } else {
            t = runningTasks.get(url);
        }
        // The flag is passed to the task's setWifiOnly. A URL with no active task is ignored.
        if (t != null) t.setWifiOnly(flag);
    }

    public void addListener(ErrorCallback cb) {
        if (cb == null) return;
        // With "fix_listener_oom" enabled, listeners are held softly so they can be collected.
        if (com.ss.android.socialbase.downloader.uo.d.b().hc("fix_listener_oom", false)) {
            listeners.add(new SoftReference<>(cb));
        } else {
            listeners.add(cb);
        }
    }

    public void notifyListeners(final b task) {
        notifyListenersWithEvent(task, null);
    }

    public void notifyListenersWithCallbacks(final AdInfo adInfo,
                                             @Nullable final DownloadExtra extra,
                                             @Nullable final DownloadProgressCallback progressCallback) {
        // Only the download URL is forwarded as the event text, with no task object.
        notifyListenersWithEvent(null, adInfo.getDownloadUrl());
    }

    public void notifyListenersWithInfo(final b task,
                                        final d info,
                                        final String fileName) {
        // The event text is the message from info when info is present, otherwise the file name.
        notifyListenersWithEvent(task, info != null ? info.getMessage() : fileName);
    }

    public void notifyListenersWithError(final b task, final String error) {
        notifyListenersWithEvent(task, error);
    }

    /**
     * Puts the ad's model box back into the model cache, so its task reads it afresh.
     */
    public void resetDownload(DownloadItem model, DownloadExtra controller, DownloadProgressCallback eventConfig) {
        // The model is stored first, then the extra and callback are stored under model.getId(),
        // so all three share that id.
        ModelCache.getInstance().putTask(model);
        ModelCache.getInstance().putExtra(model.getId(), controller);
        ModelCache.getInstance().putListener(model.getId(), eventConfig);
    }

    public void notifyListenersWithEvent(final b task, final String event) {
        // Each call posts one Runnable, so listeners run later on the main thread, in the order
        // they were added, after this method has returned.
        mainHandler.post(new Runnable() {
            public void run() {
                for (Object o : listeners) {
                    if (o instanceof ErrorCallback) {
                        ((ErrorCallback) o).onError(task, event);
                    } else if (o instanceof SoftReference) {
                        SoftReference<?> sr = (SoftReference<?>) o;
                        // A cleared soft reference yields null, which instanceof rejects, so that
                        // listener is skipped while its wrapper stays in the list.
                        Object ref = sr.get();
                        if (ref instanceof ErrorCallback) {
                            ((ErrorCallback) ref).onError(task, event);
                        }
                    }
                }
            }
        });
    }

    /**
     * Exposes the same main-looper handler that delivers listener callbacks, so callers can post
     * work in order with them.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }
}
