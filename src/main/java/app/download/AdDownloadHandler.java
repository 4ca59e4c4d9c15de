/*
 * Drives one ad's app download: it builds and starts a download-engine task from the cached model,
 * turns engine callbacks into Handler messages, and sends each message to listeners, event reports
 * and install steps. modelBox, which setAdId fills, is null until then, so setAdId must run before
 * the download methods. Engine callbacks in HandlerDownloadListener post a message with what 3 and
 * a code in arg1; handleMessage then runs dispatchDownloadEvent, then handleDownloadStatus, and
 * for code -1 the failure handler. A one-shot DownloadInfoCallback, armed by ensureCallback and
 * cleared after its first call, reports a download event for adId. Save-path choice and storage
 * permission checks decide where the file lands before the task starts.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.c.vv;
import com.ss.android.socialbase.downloader.downloader.h;
import com.ss.android.socialbase.downloader.e.an;
import com.ss.android.socialbase.downloader.h.b;
import com.ss.android.socialbase.downloader.h.u;
import com.ss.android.socialbase.downloader.notification.hc;
import com.ss.android.socialbase.downloader.uo.d;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.DownloadModelExt;

import app.api.DownloadObserver;
import app.api.DownloadStatusListener;

import app.config.MarketConfig;

import app.contract.PermissionCallback;

import app.disk.DiskSpaceHandler;

import app.event.AutoInstallManager;
import app.event.EventReporter;

import app.info.DownloadShortInfo;

import app.log.AppLogger;

import app.market.MarketHelper;

import app.model.DownloadModel;
import app.model.ModelCache;

import app.info.ModelInfo;

import app.task.AppTaskBuilder;
import app.task.DownloadStatusHelper;

import download.DownloadItem;

import app.thread.DownloadTaskManager;

import app.util.DownloadConfigUtils;
import app.util.DownloadHandler;
import app.util.DownloadTaskUtils;
import app.util.ExtraDataUtils;
import app.util.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives engine messages through DownloadHandler.MessageCallback; the host supplies the short
 * info and the listener map used for each dispatch.
 */
public class AdDownloadHandler implements DownloadHandler.MessageCallback {

    /**
     * Engine listener that turns each callback into a Message with what 3, the info in obj and a
     * fixed code in arg1. The codes are the ones handleMessage and dispatchDownloadEvent test; for
     * example, the failure override sends -1, which handleMessage routes to
     * DownloadFailureHandler.
     */
    static class HandlerDownloadListener extends com.ss.android.socialbase.downloader.c.d {
        private DownloadHandler handler;

        HandlerDownloadListener(DownloadHandler handler) {
            this.handler = handler;
        }

        @Override
        public void d(b downloadInfo) {
            sendStatus(downloadInfo, 1);
        }

        @Override
        public void b(b downloadInfo) {
            sendStatus(downloadInfo, 4);
        }

        @Override
        public void u(b downloadInfo) {
            sendStatus(downloadInfo, -3);
        }

        @Override
        public void h(b downloadInfo) {
            sendStatus(downloadInfo, 11);
        }

        /**
         * The exception is dropped; only code -1 and the info object reach the message.
         */
        @Override
        public void d(b downloadInfo, com.ss.android.socialbase.downloader.u.d baseException) {
            sendStatus(downloadInfo, -1);
        }

        @Override
        public void an(b downloadInfo) {
            sendStatus(downloadInfo, -4);
        }

        @Override
        public void c(b downloadInfo) {
            sendStatus(downloadInfo, -2);
        }

        @Override
        public void hc(b downloadInfo) {
            sendStatus(downloadInfo, 2);
        }

        /**
         * Message.obtain reuses a pooled message. what 3 is the only value dispatchDownloadEvent
         * accepts; any other value is ignored there.
         */
        private void sendStatus(b downloadInfo, int status) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = downloadInfo;
            msg.arg1 = status;
            handler.sendMessage(msg);
        }
    }

    /**
     * Owner task that supplies shortInfo, listeners and the fallback and wakeup entry points.
     */
    private DownloadTaskImpl host;

    public AdDownloadHandler(DownloadTaskImpl host) {
        this.host = host;
    }

    /**
     * Model, controller and event config for the current ad; null until setAdId runs, and the
     * methods that read it do not check it for null.
     */
    public DownloadModel modelBox;

    /**
     * True only when a model exists with both a package name and a download URL; TextUtils.isEmpty
     * rejects null as well as empty text.
     */
    private boolean hasDownloadParams() {
        return modelBox.model != null &&
                !TextUtils.isEmpty(modelBox.model.getPackageName()) &&
                !TextUtils.isEmpty(modelBox.model.getDownloadUrl());
    }

    /**
     * Passed to AdDownloadPolicy.startAppDownload as its readiness flag; because of
     * short-circuiting, the controller is only asked when package name and URL are present.
     */
    private boolean isReadyForInstall() {
        return hasDownloadParams() && checkDownloadEnabled();
    }

    private boolean checkDownloadEnabled() {
        return modelBox.controller.isDownloadEnabled();
    }

    /**
     * True when the info exists, w() is -3, and the an.c check on mk() and gb() passes.
     */
    private boolean isCompletedFileValid(b downloadInfo) {
        return downloadInfo != null &&
                downloadInfo.w() == -3 &&
                an.c(downloadInfo.mk(), downloadInfo.gb());
    }

    /**
     * Either branch is enough: an installed app whose controller link mode is open mode, or an app
     * not installed with a completed file that passes isCompletedFileValid. The two branches test
     * isInstalledApp oppositely, so at most one of them can be true.
     */
    boolean shouldStartInstall(b downloadInfo) {
        return canDirectInstall() ||
                isNeedRetryInstall(downloadInfo);
    }

    private boolean canDirectInstall() {
        return DownloadConfigUtils.isInstalledApp(modelBox.model) &&
                AdDownloadPolicy.isOpenMode(modelBox.controller.getLinkMode());
    }
    private boolean isNeedRetryInstall(b downloadInfo) {
        return !DownloadConfigUtils.isInstalledApp(modelBox.model) &&
                isCompletedFileValid(downloadInfo);
    }

    /**
     * Reports file_status at most once per task: 1 when the info exists and its k() value is
     * judged usable, 2 otherwise, including for null info. onNewTask resets fileStatusReported, so
     * each new task can report again.
     */
    void reportFileStatus(b downloadInfo) {
        if (!AdDownloadPolicy.shouldTrackStatus(modelBox.model) || fileStatusReported) {
            return;
        }
        // 下载的文件是否可用   1可用  2不可用
        int valid = (downloadInfo != null && DownloadConfigUtils.isFileUsable(downloadInfo.k())) ? 1 : 2;
        EventReporter.getInstance().reportValue("file_status", valid, modelBox);
        fileStatusReported = true;
    }

    /**
     * One-shot hook: dispatchDownloadEvent and notifyCallbackAndClear call it once and then clear
     * the field.
     */
    public interface DownloadInfoCallback {
        void onDownloadInfo(b downloadInfo);
    }

    /**
     * Builds the engine request from modelBox.model and starts it, returning the id from
     * AdDownloadPolicy.startAppDownload, or 0 when context is null. Each settings lookup carries
     * its own default: retry_count 5, need_chunk_downgrade_retry 1, and 0 for the other flags and
     * counts.
     */
    int startDownload(Context context, vv downloadListener) {
        if (context == null) {
            return 0;
        }
        int downloadId;
        Map<String, String> extraHeaders = modelBox.model.getHeaders();
        List<u> headers = new ArrayList<>();


        // The clickid header is added unless the global setting enable_send_click_id_in_apk holds
        // a value other than 1. It is also skipped when logExtra is empty or fails to parse.
        if (DownloadSdkHolder.getSettings().optInt("enable_send_click_id_in_apk", 1) == 1) {
            // click_id透传
            if (!TextUtils.isEmpty(modelBox.model.getLogExtra())) {
                u clickHeader = buildClickIdParam(modelBox.model.getLogExtra());
                if (clickHeader != null) {
                    headers.add(clickHeader);
                }
            }
        }

        // Each non-null map entry becomes one header after the clickid header, in the map's
        // iteration order.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                if (entry != null) {
                    headers.add(new u(entry.getKey(), entry.getValue()));
                }
            }
        }
        // Packs id, jump URL, toast flag and model type (numbers as decimal strings) into the
        // task's extra field.
        String lpId = ExtraDataUtils.buildExtra(
                String.valueOf(modelBox.model.getId()),
                modelBox.model.getJumpUrl(),
                modelBox.model.getToastFlag(),
                String.valueOf(modelBox.model.getModelType()));

        d settings = DownloadTaskUtils.getSettings(modelBox.model);
        JSONObject extra = DownloadTaskUtils.getExtraJson(modelBox.model);

        // When the controller turns ah plans off, ah_plans is set to an empty array in the JSON
        // returned by cloneJson, and that JSON goes to the builder instead of the one from
        // getExtraJson.
        if (!modelBox.controller.isAhPlanEnabled()) {
            extra = DownloadConfigUtils.cloneJson(extra);
            DownloadConfigUtils.putSafely(extra, "ah_plans", new JSONArray());
        }

        // The speed limit starts at the model's value and drops to 4 when the model or
        // AdDownloadPolicy asks for limiting; the result goes to setSpeedLimit below.
        int maxDownloadSpeedKb = modelBox.model.getMaxSpeed();
        if (modelBox.model.isSpeedLimited() || AdDownloadPolicy.shouldLimitSpeed(modelBox.model)) {
            maxDownloadSpeedKb = 4;
        }
        String savePath = resolveSavePath(settings);
        // The id derived from URL and save path looks up any existing engine record. For model
        // type 3 that record gets tt(true); dispatchDownloadEvent later calls tt(false) after a
        // reset.
        int existingId = com.ss.android.socialbase.downloader.downloader.b.d(modelBox.model.getDownloadUrl(), savePath);
        b existingInfo = h.hc(DownloadSdkHolder.getContext()).gb(existingId);
        if (existingInfo != null && 3 == modelBox.model.getModelType()) {
            existingInfo.tt(true);
        }
        // The fixed values 1000 and 100 go to the progress count and interval setters. Independent
        // process is on when either the model or need_independent_process=1 asks for it.
        AppTaskBuilder requestBuilder =
                new AppTaskBuilder(context, modelBox.model.getDownloadUrl())
                        .setName(modelBox.model.getName())
                        .setIconUrl(modelBox.model.getIconUrl())
                        .setExtra(lpId)
                        .setHeaders(headers)
                        .setShowNotification(modelBox.model.isShowNotification())
                        .setOnlyWifi(modelBox.model.isOnlyWifi())
                        .setAutoInstall(modelBox.model.isAutoInstall())
                        .setSavePath(savePath)
                        .setLandingPage(modelBox.model.getLandingPage())
                        .setSource(modelBox.model.getSource())
                        .setMultiWindow(modelBox.model.isMultiWindow())
                        .setHeadList(modelBox.model.getHeadList())
                        .setListener(downloadListener)
                        .setNeedIndependentProcess(modelBox.model.isIndependentProcess() || settings.d("need_independent_process", 0) == 1)
                        .setExecutorType(modelBox.model.getExecutorType())
                        .setClickPauseEnabled(modelBox.model.isClickPauseEnabled())
                        .setPackageName(modelBox.model.getPackageName())
                        .setMaxProgressCount(1000)
                        .setMinProgressInterval(100)
                        .setExtraJson(extra)
                        .setShowToast(true)
                        .setAutoResumeEnabled(true)
                        .setRetryCount(settings.d("retry_count", 5))
                        .setBackupUrlRetryCount(settings.d("backup_url_retry_count", 0))
                        .setAutoResumeEnabled(true)
                        .setNeedHeadConnection(settings.d("need_head_connection", 0) == 1)
                        .setNeedHttpsToHttpRetry(settings.d("need_https_to_http_retry", 0) == 1)
                        .setNeedChunkDowngradeRetry(settings.d("need_chunk_downgrade_retry", 1) == 1)
                        .setNeedRetryDelay(settings.d("need_retry_delay", 0) == 1)
                        .setRetryDelayTimeArray(settings.b("retry_delay_time_array"))
                        .setNeedReuseRunnable(settings.d("need_reuse_runnable", 0) == 1)
                        // 限速
                        .setSpeedLimit(maxDownloadSpeedKb)
                        .setTaskKey(modelBox.model.getTaskKey())
                        .setTargetPackage(modelBox.model.getTargetPackage());

        // A null or empty model MIME type falls back to the standard APK type.
        String appMimeType = modelBox.model.getMimeType();
        if (!TextUtils.isEmpty(appMimeType)) {
            requestBuilder.setMimeType(appMimeType);
        } else {
            requestBuilder.setMimeType("application/vnd.android.package-archive");
        }


        // These calls run after the chain, so with notification_opt_2 set they come after the
        // model-based notification and click-pause values given there.
        if (settings.d("notification_opt_2", 0) == 1) {
            requestBuilder.setShowNotification(false);
            requestBuilder.setClickPauseEnabled(true);
        }
        // The disk handler is created before the id exists, so the id is handed to it after
        // startAppDownload returns. With the setting off it stays null and that step is skipped.
        DiskSpaceHandler diskHandler = null;
        if (settings.d("clear_space_use_disk_handler", 0) == 1) {
            diskHandler = new DiskSpaceHandler();
            requestBuilder.setDiskSpaceHandler(diskHandler);
        }

        // Only the extended model carries a check package; an empty value leaves the builder
        // without one.
        if (modelBox.model instanceof DownloadModelExt) {
            String checkPkg = ((DownloadModelExt) modelBox.model).getCheckPackage();
            if (!TextUtils.isEmpty(checkPkg)) {
                requestBuilder.setCheckPackage(checkPkg);
            }
        }

        downloadId = AdDownloadPolicy.startAppDownload(modelBox, isReadyForInstall(), requestBuilder);

        if (diskHandler != null) {
            diskHandler.setDownloadId(downloadId);
        }
        return downloadId;
    }

    /**
     * Guards reportFileStatus so file_status is sent once per task; reset by onNewTask.
     */
    private boolean fileStatusReported = false;

    /**
     * Set by setAdId; used as the key for event reports, finishAd and install attempts.
     */
    private long adId;


    /**
     * Returns a clickid header read from the logExtra JSON, or null when logExtra is empty or not
     * valid JSON. A JSON object without clickid still yields a header, carrying optString's
     * default value.
     */
    private u buildClickIdParam(String logExtra) {
        try {
            if (!TextUtils.isEmpty(logExtra)) {
                JSONObject logExtraObj = new JSONObject(logExtra);
                String clickId = logExtraObj.optString("clickid");
                return new u("clickid", clickId);
            }

        } catch (JSONException e) {
            DownloadSdkHolder.getErrorReporter().report(e, "parseLogExtra Error");
        }
        return null;
    }

    /**
     * Chooses the save directory in this order. First comes the model's own file path. Next comes
     * an earlier download's path for the same URL, if storage permission is held or the path lies
     * under the data directory or the app's external Downloads directory. Otherwise a directory is
     * picked by storage strategy, falling back to the SDK default path, which may be null.
     */
    private String resolveSavePath(d settings) {
        if (!TextUtils.isEmpty(modelBox.model.getFilePath())) {
            return modelBox.model.getFilePath();
        }

        b historyDownload = AppDownloader.getInstance()
                .getDownloadInfo(DownloadSdkHolder.getContext(), modelBox.model.getDownloadUrl());
        // From API 33 on, holding any one of the three media read permissions counts; below that
        // only WRITE_EXTERNAL_STORAGE does.
        boolean hasStoragePermission;
        if (DownloadConfigUtils.isApi33OrAbove()) {
            hasStoragePermission = PermissionUtils.hasPermission("android.permission.READ_MEDIA_IMAGES") ||
                    PermissionUtils.hasPermission("android.permission.READ_MEDIA_AUDIO") ||
                    PermissionUtils.hasPermission("android.permission.READ_MEDIA_VIDEO");
        } else {
            hasStoragePermission = PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        String externalDownloadDir = getExternalDownloadDir();
        // An earlier record whose path fits none of the three cases is deleted by its h() id, and
        // selection continues as if there were no history.
        if (historyDownload != null && !TextUtils.isEmpty(historyDownload.mk())) {
            String historyDownloadSavePath = historyDownload.mk();
            if (hasStoragePermission) {
                return historyDownloadSavePath;
            }
            // Paths under the device data directory are reused even without storage permission.
            String appInternalDir = Environment.getDataDirectory().getAbsolutePath();
            if (historyDownloadSavePath.startsWith(appInternalDir)) {
                return historyDownloadSavePath;
            }

            try {
                if (!TextUtils.isEmpty(externalDownloadDir) &&
                        historyDownloadSavePath.startsWith(externalDownloadDir)) {
                    return historyDownloadSavePath;
                }
            } catch (Exception e) {
                mq.d(e);
            }
            // 都不是的话，根据id删除记录
            h.hc(com.ss.android.socialbase.downloader.downloader.b.tr())
                    .hc(historyDownload.h());
        }

        // Reached only when neither the model path nor a history path was returned, and reported
        // on every such call.
        JSONObject ext = new JSONObject();
        try {
            ext.putOpt("ttdownloader_code", hasStoragePermission ? 1 : 2); // 1: 有权限  2: 无权限
        } catch (JSONException jsonException) {
            mq.d(jsonException);
        }
        EventReporter.getInstance().reportExtra("label_external_permission", ext, modelBox);

        String downloadStorePath = null;
        try {
            downloadStorePath = DownloadSdkHolder.getDefaultSavePath();
        } catch (Exception e) {
            // 忽略掉异常
        }
        // Strategy 0 keeps the default path. Strategy 4 always uses the internal files dir, and 2
        // does so only without permission; 3 always uses the external Downloads dir, and 1 only
        // without permission, provided that dir exists. Example: strategy 2 with permission held
        // matches neither branch and returns the default path. If the internal dir cannot be
        // created, the default path is used too.
        int storageStrategy = DownloadTaskUtils.getStorageStrategy(settings);
        if (storageStrategy != 0) {
            if (storageStrategy == 4 || (!hasStoragePermission && storageStrategy == 2)) {
                File internalDir = DownloadSdkHolder.getContext().getFilesDir();
                if (!internalDir.exists()) {
                    internalDir.mkdirs();
                }
                if (internalDir.exists()) {
                    return internalDir.getAbsolutePath();
                }
            } else if ((storageStrategy == 3 || (!hasStoragePermission && storageStrategy == 1))
                    && !TextUtils.isEmpty(externalDownloadDir)) {
                return externalDownloadDir;
            }
        }
        return downloadStorePath;
    }

    /**
     * Must run before the download methods: it loads modelBox from ModelCache for the id. An
     * invalid box is only logged and is still kept.
     */
    public void setAdId(long adId) {
        this.adId = adId;
        modelBox = ModelCache.getInstance().buildDetail(adId);
        if (modelBox.isNotValid()) {
            AppLogger.getInstance().warn("setAdId ModelBox notValid");
        }
    }

    /**
     * Starts a fresh task cycle: it re-enables the file_status report and fires any pending
     * one-shot callback with the new info.
     */
    public void onNewTask(b downloadInfo) {
        fileStatusReported = false;
        notifyCallbackAndClear(downloadInfo);
    }

    /**
     * Engine messages go to the host's listeners, then to the status handling, and a failure to
     * DownloadFailureHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        // Dispatch runs before handleDownloadStatus, so listeners and the one-shot callback see
        // the info before status events and install steps run.
        dispatchDownloadEvent(msg, host.shortInfo, host.listeners);
        // Passes true so that auto-install and finish cleanup may run for engine updates.
        handleDownloadStatus((b) msg.obj, true);
        if (msg.arg1 == -1) {
            DownloadFailureHandler.getInstance().handleDownloadFailed(DownloadSdkHolder.getContext(), (b) msg.obj);
        }
    }

    /**
     * Accepts only what 3 messages. For code 2 in arg1, finish is reported and, when xn() holds,
     * the task is reset through DownloadTaskManager first. The short info is then refreshed, and
     * listeners are called according to the mapped w() value.
     */
    void dispatchDownloadEvent(Message msg,
                               DownloadShortInfo downloadTask,
                               Map<Integer, Object> listenerMap) {
        if (msg == null || msg.what != 3) {
            return;
        }
        b downloadInfo = (b) msg.obj;
        int status = msg.arg1;

        if (status == 2) {
            if (downloadInfo.xn()) {
                DownloadTaskManager.getInstance().resetDownload(modelBox.model, modelBox.controller, modelBox.eventConfig);
                //本次任务已reset，需要清除标记位
                downloadInfo.tt(false);
            }
            EventReporter.getInstance().reportFinish(downloadInfo);
        }


        // cp/SDK 监听
        downloadTask.updateFromInfo(downloadInfo);
        DownloadPercentOptimizer.optimize(downloadTask);
        int dlTaskStatus = DownloadStatusHelper.mapStatus(downloadInfo.w());
        int percent = 0;
        // Percent is js()*100/mb() in long arithmetic before the int cast; for example, js 512 and
        // mb 2048 give 25, and mb 0 leaves it at 0.
        long total = downloadInfo.mb();
        if (total > 0) {
            percent = (int) (downloadInfo.js() * 100 / total);
        }

        // The one-shot callback waits for a positive mb() unless d.b().d("fix_click_start") is
        // true, and it is cleared after one call.
        if (total > 0 || d.b().d("fix_click_start")) {
            DownloadInfoCallback cb = callback;
            if (cb != null) {
                cb.onDownloadInfo(downloadInfo);
                callback = null;
            }
        }

        // The mapped value picks the listener call. For 3, the raw w() value decides: -4 sends
        // idle, -1 sends failed, and -3 sends installed or finished. 2 sends paused, and 1 sends
        // active unless w() is 11. Any other combination sends nothing.
        List<DownloadStatusListener> listeners = getAppDownloadListeners(listenerMap);
        for (DownloadStatusListener listener : listeners) {
            switch (dlTaskStatus) {
                case 3:
                    if (downloadInfo.w() == -4) {
                        listener.onIdle();
                    } else if (downloadInfo.w() == -1) {
                        listener.onDownloadFailed(downloadTask);
                    } else if (downloadInfo.w() == -3) {
                        if (DownloadConfigUtils.isInstalledApp(modelBox.model)) {
                            listener.onInstalled(downloadTask);
                        } else {
                            listener.onDownloadFinished(downloadTask);
                        }
                    }
                    break;
                case 2:
                    listener.onDownloadPaused(downloadTask,
                            DownloadPercentOptimizer.optimizePercent(
                                    downloadInfo.h(),
                                    percent));
                    break;
                case 1:
                    if (downloadInfo.w() != 11) {
                        listener.onDownloadActive(
                                downloadTask,
                                DownloadPercentOptimizer.optimizePercent(
                                        downloadInfo.h(),
                                        percent));
                    } else {
                        // observers are looked up but not notified for this status
                        for (Object observer : getDownloadObservers(listenerMap)) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Pending one-shot callback; set by ensureCallback and consumed by dispatchDownloadEvent or
     * notifyCallbackAndClear.
     */
    private DownloadInfoCallback callback;

    /**
     * Installs a callback that reports download event 2 for adId, but only if none is pending, so
     * repeated calls keep a single callback.
     */
    void ensureCallback() {
        if (callback == null) {
            callback = new DownloadInfoCallback() {
                @Override
                public void onDownloadInfo(b info) {
                    EventReporter.getInstance().reportDownloadEvent(adId,
                            2, info);
                }
            };
        }
    }

    /**
     * Pushes one task's current state to the given listeners by raw w() value, whereas
     * dispatchDownloadEvent maps the value first. An empty list returns before anything else; null
     * info or a null task sends onIdle to every listener.
     */
    void notifyListeners(b downloadInfo,
                         DownloadShortInfo downloadTask,
                         List<DownloadStatusListener> listeners,
                         boolean forceNoAutoInstall) {
        if (listeners.isEmpty()) {
            return;
        }

        if (downloadInfo == null || downloadTask == null) {
            for (DownloadStatusListener listener : listeners) {
                listener.onIdle();
            }
            return;
        }

        int percent = 0;
        try {

            if (downloadInfo.mb() > 0) {
                percent = (int) (downloadInfo.js() * 100 /
                        downloadInfo.mb());
            }
        } catch (Exception e) {
            mq.d(e);
        }
        // Any negative result is clamped to 0 before it reaches the listeners.
        percent = percent >= 0 ? percent : 0;

        downloadTask.updateFromInfo(downloadInfo);
        DownloadPercentOptimizer.optimize(downloadTask);
        for (DownloadStatusListener listener : listeners) {
            switch (downloadInfo.w()) {
                case -4:
                case 0:
                    // An installed app is reported as installed even in these states, and the task
                    // status is set to -3 first so the listener sees that value.
                    if (DownloadConfigUtils.isInstalledApp(modelBox.model)) {
                        downloadTask.status = -3;
                        listener.onInstalled(downloadTask);
                    } else {
                        listener.onIdle();
                    }
                    break;
                case -3:
                    // With forceNoAutoInstall, a finished download is reported as installed to
                    // every listener.
                    if (forceNoAutoInstall) {
                        listener.onInstalled(downloadTask);
                    } else {
                        listener.onDownloadFinished(downloadTask);
                    }
                    break;
                case -2:
                    listener.onDownloadPaused(downloadTask,
                            DownloadPercentOptimizer.optimizePercent(downloadInfo.h(), percent));
                    break;
                case -1:
                    listener.onDownloadFailed(downloadTask);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    listener.onDownloadActive(downloadTask,
                            DownloadPercentOptimizer.optimizePercent(downloadInfo.h(), percent));
                    break;
                case 11:
                    // Code 11 reaches plain listeners as active progress; DownloadObserver
                    // instances get no call here.
                    if (!(listener instanceof DownloadObserver)) {
                        listener.onDownloadActive(downloadTask,
                                DownloadPercentOptimizer.optimizePercent(downloadInfo.h(), percent));
                    }
                    break;
            }
        }
    }

    /**
     * Collects listeners stored directly or behind a SoftReference or WeakReference; cleared
     * references and other types are skipped. A null or empty map gives an empty list, not null.
     */
    @NonNull
    public static List<DownloadStatusListener> getAppDownloadListeners(Map<Integer, Object> objects) {
        List<DownloadStatusListener> listeners = new ArrayList<>();
        if (objects != null && !objects.isEmpty()) {
            for (Object object : objects.values()) {
                if (object instanceof DownloadStatusListener) {
                    listeners.add((DownloadStatusListener) object);
                } else if (object instanceof SoftReference && ((SoftReference) object).get() instanceof DownloadStatusListener) {
                    listeners.add((DownloadStatusListener) ((SoftReference) object).get());
                } else if (object instanceof WeakReference && ((WeakReference) object).get() instanceof DownloadStatusListener) {
                    listeners.add((DownloadStatusListener) ((WeakReference) object).get());
                }
            }
        }
        return listeners;
    }

    /**
     * Uses the same unwrapping as getAppDownloadListeners, filtered to DownloadObserver.
     */
    @NonNull
    public static List<DownloadObserver> getDownloadObservers(Map<Integer, Object> objects) {
        List<DownloadObserver> observers = new ArrayList<>();
        if (objects != null && !objects.isEmpty()) {
            for (Object object : objects.values()) {
                if (object instanceof DownloadObserver) {
                    observers.add((DownloadObserver) object);
                } else if (object instanceof SoftReference && ((SoftReference) object).get() instanceof DownloadObserver) {
                    observers.add((DownloadObserver) ((SoftReference) object).get());
                } else if (object instanceof WeakReference && ((WeakReference) object).get() instanceof DownloadObserver) {
                    observers.add((DownloadObserver) ((WeakReference) object).get());
                }
            }
        }
        return observers;
    }

    /**
     * Calls onGranted at once when WRITE_EXTERNAL_STORAGE is held, or on API 33+ when any media
     * read permission is held. Otherwise it requests READ_MEDIA_IMAGES on API 33+ or
     * READ_EXTERNAL_STORAGE below that, and relays the result. A null callback is allowed.
     */
    private void requestStoragePermission(final PermissionCallback callback) {
        if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        String checkPermission = "android.permission.READ_MEDIA_IMAGES";
        if (DownloadConfigUtils.isApi33OrAbove()) {
            //图片、音乐和视频等媒体文件
            if (PermissionUtils.hasPermission("android.permission.READ_MEDIA_IMAGES") ||
                    PermissionUtils.hasPermission("android.permission.READ_MEDIA_AUDIO") ||
                    PermissionUtils.hasPermission("android.permission.READ_MEDIA_VIDEO")) {
                if (callback != null) {
                    callback.onGranted();
                }
                return;
            }
        } else {
            checkPermission = "android.permission.READ_EXTERNAL_STORAGE";
        }

        PermissionUtils.requestPermissions(new String[]{checkPermission}, new PermissionUtils.PermissionResultCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callback != null) {
                    callback.onDenied(permission);
                }
            }
        });
    }

    /**
     * Skips the permission request when the model's file path lies under the data directory or
     * under the app's external storage root. An empty or other path goes through
     * requestStoragePermission, and on denial a toast is shown and the denial reported before the
     * caller's onDenied.
     */
    void checkSavePathAndStart(@NonNull final PermissionCallback callback) {
        //判断savePath下载路径是否可用
        if (!TextUtils.isEmpty(modelBox.model.getFilePath())) {
            String appSavePath = modelBox.model.getFilePath();
            // app内部路径
            String appInternalDir = Environment.getDataDirectory().getAbsolutePath();
            if (appSavePath.startsWith(appInternalDir)) {
                callback.onGranted();
                return;
            }
            try {
                // The external root is the parent of the external cache dir, cut at "/cache" when
                // it ends that way. A null cache dir throws into the empty catch, and the code
                // then falls through to the permission request.
                String externalDir = DownloadSdkHolder.getContext().getExternalCacheDir().getParent();
                if (externalDir != null) {
                    if (externalDir.endsWith("/cache")) {
                        externalDir = externalDir.substring(0, externalDir.indexOf("/cache"));
                    }
                    if (appSavePath.startsWith(externalDir)) {
                        callback.onGranted();
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(String permission) {
                DownloadSdkHolder.getDialogFactory().showToast(1,
                        DownloadSdkHolder.getContext(),
                        modelBox.model,
                        "您已禁止使用存储权限，请授权后再下载",
                        null,
                        1);
                EventReporter.getInstance().reportPermissionDenied(adId,
                        1);
                callback.onDenied(permission);
            }
        });
    }

    /**
     * Reports events and runs install steps for one info; nothing happens when the model is null,
     * the info is null or its h() is 0. finishAd runs first for -1 and -4, for tracked models, or,
     * with handleInstall and finish cleanup on, for -2 and -3. The switch below may call it again.
     */
    void handleDownloadStatus(b downloadInfo,
                              boolean handleInstall) {
        if (modelBox.model == null) {
            return;
        }

        if (downloadInfo != null && downloadInfo.h() != 0) {
            int status = downloadInfo.w();
            if ((status == -1 ||
                    status == -4) ||
                    AdDownloadPolicy.shouldTrackStatus(modelBox.model) ||
                    (handleInstall &&
                            AutoInstallManager.getInstance().isFinishCleanupEnabled() &&
                            (status == -2 ||
                                    status == -3))) {
                EventReporter.getInstance().finishAd(adId, 2);
            }
            switch (status) {
                // For an app not yet installed, reports event 5; then, with handleInstall and auto
                // install on, it tries to install and calls finishAd when tryInstall returns
                // false.
                case -3:
                    if (DownloadConfigUtils.isInstalledApp(modelBox.model)) {
                        AppLogger.getInstance().debug("SUCCESSED isInstalledApp");
                        break;
                    }
                    EventReporter.getInstance().reportDownloadEvent(adId, 5,
                            downloadInfo);
                    if (handleInstall &&
                            AutoInstallManager.getInstance().isAutoInstallEnabled() &&
                            !AutoInstallManager.getInstance().tryInstall(adId, modelBox.model.getLogExtra())) {
                        EventReporter.getInstance().finishAd(adId, 2);
                    }
                    break;

                case -1:
                case -4:
                    // For -1 or -4, arms the one-shot callback and caches the model under this h()
                    // id.
                    ensureCallback();
                    ModelCache.getInstance().putModel(new ModelInfo(
                            modelBox.model,
                            modelBox.eventConfig,
                            modelBox.controller,
                            downloadInfo.h()));
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    EventReporter.getInstance().reportDownloadEvent(adId, 3,
                            downloadInfo);
                    return;
                case -2:
                    EventReporter.getInstance().reportDownloadEvent(adId, 4,
                            downloadInfo);
                    // Same install attempt as for -3, after reporting event 4.
                    if (handleInstall &&
                            AutoInstallManager.getInstance().isAutoInstallEnabled() &&
                            !AutoInstallManager.getInstance().tryInstall(adId, modelBox.model.getLogExtra())) {
                        EventReporter.getInstance().finishAd(adId, 2);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * True only in download mode 2: always for jump code 2, and for jump code 1 only when
     * disable_lp_if_market is 1. Example: mode 2, jump 1 and setting 0 give false.
     */
    public boolean isMarketDownload(int jumpCode) {
        if (modelBox.controller.getDownloadMode() == 2 &&
                jumpCode == 2) {
            return true;
        }
        return (modelBox.controller.getDownloadMode() == 2 &&
                jumpCode == 1 &&
                DownloadSdkHolder.getSettings().optInt("disable_lp_if_market", 0) == 1);
    }

    /**
     * 尝试应用市场安装
     */
    boolean tryInstallByMarket(Context context, int jumpCode, boolean checkFallback) {
        // An installed app skips the market: the cached model's download id is passed to
        // hc.d().an, and the app is opened.
        if (DownloadConfigUtils.isInstalledApp(modelBox.model)) {
            ModelInfo storeInfo = ModelCache.getInstance()
                    .getModel(modelBox.id);
            if (storeInfo != null) {
                hc.d().an(storeInfo.getDownloadId());
            }
            return MarketHelper.openApp(modelBox);
        }
        // The market path needs market mode for this jump code, a package name, and disable_market
        // not equal to 1. If the market cannot be opened, the host fallback is tried when the host
        // allows it.
        if (isMarketDownload(jumpCode) && !TextUtils
                .isEmpty(modelBox.model.getPackageName())
                && DownloadSdkHolder.getSettings().optInt("disable_market") != 1) {
            if (MarketHelper.tryOpenMarket(modelBox, jumpCode)) {
                // 走到了应用市场安装，不需要继续向下
                return true;
            }

            return host.canFallback() && host.startFallback(true);
        }
        // Mode 4 with checkFallback starts the host wakeup only if it has not started yet;
        // otherwise the method returns false.
        if (checkFallback && modelBox.controller.getDownloadMode() == 4 && !host.hasWakeupStarted()) {
            host.startWakeup(true);
            return true;
        }
        return false;
    }

    /**
     * Requires the global market switch, market mode for this jump code, and the given model not
     * installed; it checks the model argument, not modelBox.model.
     */
    public boolean canUseMarketForModel(int jumpCode, DownloadItem model) {
        return MarketConfig.isMarketEnabled() &&
                isMarketDownload(jumpCode) &&
                !DownloadConfigUtils.isInstalledApp(model);
    }

    /**
     * True only for download mode 1 when checkFallback is false.
     */
    boolean isNotAutoMode(boolean checkFallback) {
        return !checkFallback && modelBox.controller.getDownloadMode() == 1;
    }

    /**
     * Returns the app-specific external Downloads dir, creating it if needed; null when no such
     * dir is available or it cannot be created.
     */
    @Nullable
    public String getExternalDownloadDir() {
        File externalDownloadDir = DownloadSdkHolder.getContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalDownloadDir == null) {
            return null;
        }
        if (!externalDownloadDir.exists()) {
            externalDownloadDir.mkdirs();
        }
        if (externalDownloadDir.exists()) {
            return externalDownloadDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Fires and clears the pending callback; a null info is passed on to it unchanged.
     */
    public void notifyCallbackAndClear(@Nullable b info) {
        DownloadInfoCallback cb = callback;
        if (cb != null) {
            cb.onDownloadInfo(info);
            callback = null;
        }
    }
}
