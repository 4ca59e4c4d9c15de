/*
 * Before a download starts, checks whether free storage can hold the APK plus a configured margin
 * and, if not, tries to clean space before letting it proceed. setTask must be called before
 * startCleanSpaceCheck, which uses the known size or requests headers for Content-Length.
 * checkAndCleanSpace then compares the needed space with free space and runs a quiet clean. If
 * space is still short, it registers a listener and asks the decider to show a dialog. The handled
 * flag lets only the first of the size path and the delayed fallback timer go on to the callback.
 */
package app.download;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.downloader.h.b;
import com.ss.android.socialbase.downloader.tt.d.hc;
import com.ss.android.socialbase.downloader.tt.mk;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.DownloadModel;
import app.model.DownloadResumer;
import app.model.ModelCache;

import app.clean.CleanListenerRegistry;
import app.clean.CleanSpaceListener;
import app.clean.QuietCleaner;

import app.event.EventReporter;

import app.util.DownloadConfigUtils;
import app.util.DownloadTaskUtils;

import app.info.ModelInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanSpaceHelper {

    /**
     * Both the header response and the delayed fallback compareAndSet this, so only the first of
     * them proceeds; reset at the start of each check.
     */
    private AtomicBoolean handled = new AtomicBoolean(false);
    /**
     * Cleared at the start of every check; otherwise only changed through setInProgress.
     */
    private AtomicBoolean inProgress = new AtomicBoolean(false);
    private Handler handler;
    private DownloadModel task;

    CleanSpaceHelper(Handler mainHandler) {
        this.handler = mainHandler;
    }

    /**
     * Needed bytes are size × (1 + ratio) + reserved − startOffset. For example, 100 MB with ratio
     * 0.2, 50 MB reserved and 30 MB already downloaded gives 120 + 50 − 30 = 140 MB. A size of
     * zero or less skips the check and just completes.
     */
    private void checkAndCleanSpace(final int cleanResultType, String url, long size, final ModelInfo taskInfo, long startOffset,
                                           final DownloadTaskImpl.CleanCheckCallback callback) {
        // Set even on the synchronous path so the pending fallback timer does nothing when it
        // fires.
        this.handled.set(true);
        boolean needClean = false;

        if (size > 0L) {
            JSONObject insertParams = new JSONObject();
            try {
                insertParams.putOpt("apk_size", size);
            } catch (JSONException e) {
                mq.d(e);
            }

            double freeRatio = DownloadTaskUtils.getSpaceRatio(cleanResultType) + 1.0;
            // The cast truncates the fractional bytes of the scaled size before the margin is
            // added.
            long downloadSize = ((long) (size * freeRatio)) + DownloadTaskUtils.getReservedSpace(cleanResultType) - startOffset;

            long availableSpace = getAvailableSpace();
            if (availableSpace < downloadSize) {

                reportNotEnoughSpace(taskInfo, insertParams, downloadSize, availableSpace);

                // Free space is measured again after the quiet clean to decide whether a dialog is
                // still needed.
                quietCleanAndReport(taskInfo);
                long afterQuietCleanSpace = getAvailableSpace();
                boolean notEnough = afterQuietCleanSpace < downloadSize;
                if (notEnough) {
                    taskInfo.setSpaceInsufficient(true);
                    String cacheKey = taskInfo.getDownloadUrl();
                    // Keyed by download URL; when a clean finishes, the callback is posted to the
                    // handler instead of being run right away.
                    CleanListenerRegistry.getInstance().register(cacheKey, new CleanSpaceListener() {
                        @Override
                        public void onCleaned() {
                            handler.post(callback::onComplete);
                        }
                    });
                    // True only when the decider agreed to show the dialog; completion is then
                    // left to the listener above.
                    needClean = showCleanDialog(cleanResultType, taskInfo, url, downloadSize);
                    if (needClean) {
                        taskInfo.setCleanDialogShown(true);
                    }
                } else {
                    // availableSpace is the figure measured before the quiet clean, so the
                    // difference is what that clean freed.
                    downloadAfterQuietClean(taskInfo, insertParams, availableSpace, afterQuietCleanSpace);
                }
            }
        }
        // Posting keeps onComplete on the handler's thread rather than the caller's.
        if (!needClean) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });

        }
    }

    /**
     * Sampled before and after cleaning so freed space can be reported as a difference.
     */
    private static long getAvailableSpace() {
        return DownloadConfigUtils.getAvailableBytes(0L);
    }

    /**
     * Matches the header name case-insensitively and uses the first match. A null or empty map, a
     * missing header, or an unparsable value all give 0, and checkAndCleanSpace then skips the
     * space check.
     */
    private long parseContentLength(Map<String, String> headers) {
        if (headers != null && headers.size() != 0) {
            try {
                long contentLength = 0L;
                Iterator<Map.Entry<String, String>> headerIterator = headers.entrySet().iterator();

                while (headerIterator.hasNext()) {
                    Map.Entry<String, String> entry = headerIterator.next();
                    String headerKey = entry.getKey();
                    String headerValue = entry.getValue();
                    if ("content-length".equalsIgnoreCase(headerKey)) {
                        contentLength = Long.parseLong(headerValue);
                        break;
                    }
                }

                return contentLength;
            } catch (Exception e) {
                mq.d(e);
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * JSONObject.putOpt ignores a null value, so a null paramKey yields an empty object.
     */
    public static JSONObject buildInstallParams(String paramKey) {
        JSONObject params = new JSONObject();

        try {
            params.putOpt("clean_space_install_params", paramKey);
        } catch (JSONException e) {
            mq.d(e);
        }

        return params;
    }

    /**
     * Cleans only when the type is enabled and the decider reports cleaning enabled; no URL, no
     * dialog and a size of 0 are passed.
     */
    public static void cleanIfNeeded(int cleanResultType) {
        if (!DownloadTaskUtils.isCleanSpaceEnabled(cleanResultType)) {
            return;
        }

        if (DownloadSdkHolder.getDownloadDecider() != null && DownloadSdkHolder.getDownloadDecider().isCleanEnabled()) {
            DownloadSdkHolder.getDownloadDecider().requestCleanSpace(cleanResultType, null, false, 0);
        }


    }

    private void fetchApkSize(String url, ModelInfo taskInfo, final DownloadTaskImpl.ApkSizeCallback callback) {
        // Without a callback no request is made, so only the fallback timer completes the check.
        if (callback != null) {

            hc.d(url, new mk() {
                @Override
                public void d(Map<String, String> response) {
                    // Loses to the fallback timer if that fired first, so a late response is
                    // ignored.
                    if (!handled.compareAndSet(false, true)) {
                        return;
                    }

                    final long size = parseContentLength(response);
                    if (size > 0L) {

                        JSONObject apkSizeParams = new JSONObject();

                        try {
                            apkSizeParams.putOpt("apk_size", size);
                            apkSizeParams.putOpt("available_space", getAvailableSpace());
                        } catch (JSONException e) {
                            mq.d(e);
                        }
                        EventReporter.getInstance().sendEvent("clean_space_apk_size", apkSizeParams, taskInfo);
                    }

                    // Called even for a size of 0, so checkAndCleanSpace still runs and posts the
                    // completion.
                    callback.onApkSize(size);
                }
            });
        }
    }

    private void reportNotEnoughSpace(ModelInfo taskInfo, JSONObject params, long downloadSize, long availableSpace) {
        try {
            // Added to the object that already holds apk_size, so the event carries the size, free
            // space and needed bytes together.
            params.putOpt("available_space", availableSpace);
            params.putOpt("apk_download_need_size", downloadSize);
        } catch (JSONException e) {
            mq.d(e);
        }

        EventReporter.getInstance().sendEvent("clean_space_no_enough_for_download", params, taskInfo);
    }

    private static void quietCleanAndReport(ModelInfo taskInfo) {
        // The space freed is after minus before, measured around the decider request, the cache
        // and temp file cleaning, and the optional full clean.
        long beforeCleanSpace = getAvailableSpace();
        // 执行清理逻辑
        if (DownloadSdkHolder.getDownloadDecider() != null) {
            DownloadSdkHolder.getDownloadDecider().requestCleanSpace(taskInfo.getDownloadId(), null, false, 0);
        }
        QuietCleaner.cleanCacheFiles();
        QuietCleaner.cleanTempFiles();
        if (DownloadTaskUtils.isFullCleanEnabled(taskInfo.getDownloadId())) QuietCleaner.cleanWithContext(DownloadSdkHolder.getContext());
        long afterCleanSpace = getAvailableSpace();

        JSONObject quietParams = new JSONObject();

        try {
            quietParams.putOpt("quite_clean_size", afterCleanSpace - beforeCleanSpace);
        } catch (JSONException e) {
            mq.d(e);
        }

        EventReporter.getInstance().sendEvent("clean_quite_finish", quietParams, taskInfo);
    }

    /**
     * 尝试清理空间
     */
    public static boolean tryCleanForTask(b task, long freeSpaceSize) {
        int cleanResultType = task.h();
        if (!DownloadTaskUtils.isCleanSpaceEnabled(cleanResultType)) {
            return false;
        }

        if (DownloadSdkHolder.getDownloadDecider() != null) {
            boolean quietClean = DownloadSdkHolder.getDownloadDecider().requestCleanSpace(cleanResultType, task.tc(), false,
                    freeSpaceSize);
            if (quietClean) {
                CleanListenerRegistry.getInstance().register(task.tc(), new CleanSpaceListener() {
                    @Override
                    public void onCleaned() {
                        DownloadResumer.getInstance().resume(ModelCache.getInstance().findModelByKey(task.tc()));
                    }
                });
            }
            return quietClean;
        }
        return false;
    }

    /**
     * 显示清理空间对话框
     */
    private boolean showCleanDialog(int cleanResultType, @NonNull ModelInfo taskInfo, String url, long freeSpaceSize) {
        if (!DownloadTaskUtils.isCleanSpaceEnabled(cleanResultType)) {
            return false;
        }

        if (DownloadSdkHolder.getDownloadDecider() != null) {
            boolean showDialog = DownloadSdkHolder.getDownloadDecider().requestCleanSpace(cleanResultType, url, true,
                    freeSpaceSize);
            return showDialog;
        }

        JSONObject params = new JSONObject();
        try {
            params.putOpt("show_dialog_result", 3);
        } catch (JSONException e) {
            mq.d(e);
        }
        EventReporter.getInstance().sendEvent("cleanspace_window_show", params, taskInfo);
        return false;
    }

    /**
     * Falls back to 0 when no decider is set.
     */
    public static long getFreeSpaceMb() {
        return DownloadSdkHolder.getDownloadDecider() != null ?
                DownloadSdkHolder.getDownloadDecider().getFreeSpace() : 0;

    }

    /**
     * Marks the task as resumed after a quiet clean; e.g. 200 MB free before and 350 MB after
     * reports 150 MB freed.
     */
    private void downloadAfterQuietClean(ModelInfo taskInfo, JSONObject params, long beforeCleanSpace, long afterCleanSpace) {
        taskInfo.setQuietCleanFlag("1");
        DownloadResumer.getInstance().resume(taskInfo);
        try {
            params.putOpt("quite_clean_size", afterCleanSpace - beforeCleanSpace);
        } catch (JSONException e) {
            mq.d(e);
        }
        EventReporter.getInstance().sendEvent("cleanspace_download_after_quite_clean", params, taskInfo);
    }


    /**
     * With a positive size the check runs synchronously; otherwise it waits for the header
     * response when the type allows fetching. The timer below completes the check after the
     * configured delay if nothing else has. When neither path applies, the delay becomes 0, so
     * completion is just posted.
     */
    void startCleanSpaceCheck(final int cleanResultType, long startOffset,
                                     long size, final DownloadTaskImpl.CleanCheckCallback handleListener) {
        inProgress.set(false);
        if (handleListener == null) {
            return;
        }
        if (DownloadTaskUtils.isCleanSpaceEnabled(cleanResultType) && DownloadTaskUtils.isCleanCheckEnabled(cleanResultType)) {
            long calculateDelay = DownloadTaskUtils.getCleanCheckDelay(cleanResultType);
            // Reset so the previous check's flag does not block this one's response or timer.
            this.handled.set(false);
            final String url = this.task.model.getDownloadUrl();
            // Reuses the ModelInfo cached under this URL, or builds one from the task and caches
            // it so later lookups by URL find it.
            ModelInfo taskInfo = ModelCache.getInstance().findModelByKey(url);
            if (null == taskInfo) {
                taskInfo = new ModelInfo(task.model, task.eventConfig,
                        task.controller, 0);
                ModelCache.getInstance().putModel(taskInfo);
            }
            final ModelInfo finalTaskInfo = taskInfo;
            finalTaskInfo.setCleanDialogShown(false);
            if (DownloadSdkHolder.getDownloadDecider() != null) {
                DownloadSdkHolder.getDownloadDecider();
            }
            // Removes any listener an earlier check registered for this URL before a new one may
            // be added.
            CleanListenerRegistry.getInstance().unregister(taskInfo.getDownloadUrl());
            boolean needApkSize = DownloadTaskUtils.shouldFetchApkSize(cleanResultType);
            if (size > 0L) {
                checkAndCleanSpace(cleanResultType, url, size, finalTaskInfo, startOffset, handleListener);
            } else if (needApkSize) {
                fetchApkSize(url, finalTaskInfo, new DownloadTaskImpl.ApkSizeCallback() {
                    @Override
                    public void onApkSize(long size) {
                        checkAndCleanSpace(cleanResultType, url, size, finalTaskInfo, startOffset, handleListener);
                    }
                });
            } else {
                calculateDelay = 0L;
            }
            this.handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     if (!handled.compareAndSet(false, true)) {
                         return;
                     }
                     handleListener.onComplete();
                 }
             }, calculateDelay
            );

        } else {
            // When checking is disabled, completion runs synchronously on the caller's thread,
            // unlike the posted paths above.
            handleListener.onComplete();
        }
    }

    public void setTask(DownloadModel task) {
        // startCleanSpaceCheck reads task.model and builds a ModelInfo from this task's fields.
        this.task = task;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress.set(inProgress);
    }

    public boolean isInProgress() {
        return inProgress.get();
    }
}
