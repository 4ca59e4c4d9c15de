/*
 * A reusable ad download task. A pool binds it with bindContext, setAdInfo, setDownloadExtra and
 * setProgressCallback, drives it with start or setStatus, and reset clears it for the next user.
 * The ad model lives in adHandler.modelBox. The engine is reached through h, using the downloadId
 * that adHandler.startDownload returned. A start passes through market install, the storage
 * permission check and a clean-space check before adHandler is asked to download. lastUsedTime
 * lets the pool judge how long the task has been idle.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.h;
import com.ss.android.socialbase.downloader.h.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.api.AdInfo;
import app.contract.ItemClickListener;
import app.contract.PermissionCallback;
import app.contract.VisibilityListener;
import app.info.DownloadShortInfo;
import app.model.ModelCache;
import app.task.DownloadStatusHelper;
import app.util.DownloadHandler;
import download.DownloadEventListener;
import download.DownloadExtra;
import download.DownloadProgressCallback;

/**
 * One pooled ad download: binds an ad and its listeners, and starts, pauses, resumes or retries
 * its download through AdDownloadHandler and the download engine.
 */
public class DownloadTaskImpl implements DownloadTaskConfigurer {
    /**
     * Run by cleanHelper when its space check is done. startDownload and resumeDownload pass their
     * own no-check calls as this callback.
     */
    public interface CleanCheckCallback {
        void onComplete();
    }

    public interface ApkSizeCallback {
        void onApkSize(long size);
    }

    final AdDownloadHandler adHandler = new AdDownloadHandler(this);
    private final CleanSpaceHelper cleanHelper = new CleanSpaceHelper(new Handler(Looper.getMainLooper()));
    final DownloadShortInfo shortInfo = new DownloadShortInfo();
    /**
     * Keyed by option id, so a second listener with the same id replaces the first one. Null
     * listeners are never stored.
     */
    final Map<Integer, Object> listeners = new ConcurrentHashMap<>();
    /**
     * Built once per task and reused for every start. Its events reach adHandler through a
     * DownloadHandler on the main looper.
     */
    private final AdDownloadHandler.HandlerDownloadListener engineListener =
            new AdDownloadHandler.HandlerDownloadListener(new DownloadHandler(Looper.getMainLooper(), adHandler));
    private Context context;
    private long adId;
    private long fileSize;
    private String fileName;
    private int downloadId;
    /**
     * Refreshed by bindContext, setStatus and start.
     */
    private long lastUsedTime = System.currentTimeMillis();
    private boolean wakeupStarted;

    @Override
    public DownloadTaskConfigurer bindContext(Context context) {
        this.context = context;
        lastUsedTime = System.currentTimeMillis();
        return this;
    }

    @Override
    public DownloadTaskConfigurer setTaskOption(int id, DownloadEventListener listener) {
        if (listener != null) {
            listeners.put(id, listener);
        }
        return this;
    }

    @Override
    public DownloadTaskConfigurer setAdInfo(AdInfo adInfo) {
        // The cache key is adId, so setAdInfo must come before setDownloadExtra and
        // setProgressCallback. Until setAdInfo runs, those two store under adId 0.
        ModelCache.getInstance().putTask(adInfo);
        adId = adInfo.getId();
        adHandler.setAdId(adId);
        return this;
    }

    @Override
    public DownloadTaskConfigurer setDownloadExtra(DownloadExtra extra) {
        // Stored under the current adId.
        ModelCache.getInstance().putExtra(adId, extra);
        adHandler.setAdId(adId);
        return this;
    }

    @Override
    public DownloadTaskConfigurer setProgressCallback(DownloadProgressCallback callback) {
        ModelCache.getInstance().putListener(adId, callback);
        adHandler.setAdId(adId);
        return this;
    }

    @Override
    public DownloadTaskConfigurer setVisibilityListener(VisibilityListener listener) {
        return this;
    }

    @Override
    public DownloadTaskConfigurer setItemClickListener(ItemClickListener listener) {
        return this;
    }

    @Override
    public long getLastUsedTime() {
        return lastUsedTime;
    }

    @Override
    public DownloadTaskConfigurer setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /** The file name the download is saved under when the ad gives none. */
    @Override
    public DownloadTaskConfigurer setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public void setWifiOnly(boolean onlyWifi) {
        // The model and the context must already be set through setAdInfo and bindContext, because
        // both are used here.
        adHandler.modelBox.model.setOnlyWifi(onlyWifi);
        h engine = h.hc(context);
        engine.setOnlyWifi(downloadId, onlyWifi);
        // Only a download currently in status 11 is resumed when the Wi-Fi-only flag is cleared.
        // Downloads in other states keep their state.
        if (!onlyWifi && hasStatus(11)) {
            engine.resume(downloadId);
        }
    }

    private b info() {
        // A downloadId of 0 means nothing has started yet, and h is not asked at all.
        return downloadId == 0 ? null : h.hc(DownloadSdkHolder.getContext()).gb(downloadId);
    }

    @Override
    public boolean hasStatus(int status) {
        b info = info();
        // When there is no info, the status compared is 0. So hasStatus(0) is true before any
        // start, for example right after reset.
        return (info == null ? 0 : info.w()) == status;
    }

    @Override
    public boolean isRunning() {
        b info = info();
        return info != null && DownloadStatusHelper.mapStatus(info.w()) == 1;
    }

    /** -2 pauses the download; 1 resumes it, or starts it when none has run. */
    @Override
    public void setStatus(int status) {
        // Any status other than -2 or 1 only refreshes lastUsedTime.
        lastUsedTime = System.currentTimeMillis();
        if (status == -2) {
            h.hc(context).pause(downloadId);
        } else if (status == 1) {
            // Both branches go through the clean-space check before the engine is touched.
            if (info() == null) {
                startDownload(true);
            } else {
                resumeDownload(true);
            }
        }
    }

    @Override
    public void reset() {
        // adId, fileSize, fileName, lastUsedTime and adHandler keep their values across reset.
        listeners.clear();
        context = null;
        downloadId = 0;
        wakeupStarted = false;
    }

    /**
     * Tells the listeners the current state, then opens the app or its market page where the ad
     * says so, else downloads once the storage permission is there.
     */
    @Override
    public void start() {
        lastUsedTime = System.currentTimeMillis();
        // Without a model, no listener is told anything.
        if (adHandler.modelBox.model == null) {
            return;
        }
        // A model with an empty name takes fileName, which can itself be null if it was never set.
        if (TextUtils.isEmpty(adHandler.modelBox.model.getName())) {
            adHandler.modelBox.model.setName(fileName);
        }
        // Listeners get the current state first, with null info before any start, whichever path
        // follows.
        adHandler.notifyListeners(info(), shortInfo, AdDownloadHandler.getAppDownloadListeners(listeners), false);
        // When the market install succeeds, nothing is downloaded.
        if (adHandler.tryInstallByMarket(context, 2, true)) {
            return;
        }
        // On denial nothing happens and no listener is told.
        adHandler.checkSavePathAndStart(new PermissionCallback() {
            @Override
            public void onGranted() {
                startDownload(true);
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    /** With checkSpace, the clean-space check runs first and starts the download when done. */
    public void startDownload(boolean checkSpace) {
        // startDownload(true) runs the check, and the callback calls startDownload(false), which
        // does the work. This keeps the check from running twice.
        if (checkSpace) {
            checkSpace(() -> startDownload(false));
            return;
        }
        // onNewTask gets the info of the previous download, if any. The line after it then
        // replaces downloadId with the new one.
        adHandler.onNewTask(info());
        downloadId = adHandler.startDownload(context, engineListener);
    }

    public void resumeDownload(boolean checkSpace) {
        if (checkSpace) {
            checkSpace(() -> resumeDownload(false));
            return;
        }
        // Resumes whatever downloadId currently holds.
        h.hc(context).resume(downloadId);
    }

    private void checkSpace(CleanCheckCallback then) {
        b info = info();
        cleanHelper.setTask(adHandler.modelBox);
        // Passes the current download's js value, or 0 with no info, and fileSize, which is 0 if
        // it was never set.
        cleanHelper.startCleanSpaceCheck(downloadId, info == null ? 0 : info.js(), fileSize, then);
    }

    public void retry() {
        // Retry skips the clean-space check.
        startDownload(false);
    }

    public boolean canFallback() {
        // True when the landing page is not empty. That is the same URL startFallback opens.
        return !TextUtils.isEmpty(adHandler.modelBox.model.getLandingPage());
    }

    /** Opens the ad's landing page instead of the market. */
    public boolean startFallback(boolean fromMarket) {
        return open(adHandler.modelBox.model.getLandingPage());
    }

    public boolean hasWakeupStarted() {
        return wakeupStarted;
    }

    /** Wakes the app up through the ad's deep link, once. */
    public void startWakeup(boolean fromClick) {
        // The flag takes the result of each call, so an empty jump URL on a later call sets it
        // back to false.
        wakeupStarted = open(adHandler.modelBox.model.getJumpUrl());
    }

    private boolean open(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity. An
        // empty URL returns false before any intent is built.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
