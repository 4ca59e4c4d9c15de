/*
 * After a delayed QuickAppChecker check, starts, resumes or installs a download when cleaning did
 * not succeed, choosing by clean type 4, 5 or 7, and reports the result either way. For type 7,
 * scheduleInstall parks the install runnable under the download id in pendingTasks.
 * onCleanSpaceResult removes it and posts it to the main handler only on failure.
 */
package app.download;

import com.ss.android.socialbase.downloader.h.b;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.api.AdInfo;

import app.checker.QuickAppCheckCallback;
import app.checker.QuickAppChecker;

import app.event.EventReporter;

import app.model.DownloadModelExt;

import app.thread.DownloadTaskManager;

public class CleanSpaceScheduler {


    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CleanSpaceScheduler instance;


    /**
     * Download id to the held install; a second scheduleInstall for the same id replaces the
     * first.
     */
    private ConcurrentHashMap<Long, Runnable> pendingTasks = null;

    public CleanSpaceScheduler() {
        pendingTasks = new ConcurrentHashMap<>();
    }

    public static CleanSpaceScheduler getInstance() {
        if (instance == null) {
            synchronized (CleanSpaceScheduler.class) {
                if (instance == null) {
                    instance = new CleanSpaceScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * The type passed to reportCleanResult is 2 for clean type 4, and 1 for types 5 and 7.
     */
    private void reportResult(long downloadId, boolean success, int type) {
        EventReporter.getInstance().reportCleanResult(downloadId, success, type);
        if(success){
            DownloadSdkHolder.getDownloadSettingsListener();
        }

    }

    public static boolean isTaskUnstarted(b taskState) {
        // True for a null state or when w() returns 0 or -4.
        return taskState == null || taskState.w() == 0 ||
                taskState.w() == -4;
    }

    public void scheduleSpaceCheck(final DownloadTaskImpl task, final int cleanSpaceType,
                                          final AdInfo taskInfo) {
        QuickAppChecker taskExecutor = QuickAppChecker.getInstance();
        QuickAppCheckCallback callback = new QuickAppCheckCallback() {
            @Override
            public void onResult(boolean success) {
                onCleanSpaceResult(task, success, cleanSpaceType, taskInfo);
            }
        };
        // The result of the check is routed back to onCleanSpaceResult with the same task, type
        // and info.
        long delay = getCheckIntervalMs();
        taskExecutor.check(callback, delay);
    }

    /**
     * Holds the install of a download until the clean for it is checked; the install runs when
     * the clean did not succeed.
     */
    public void scheduleInstall(DownloadTaskImpl task, AdInfo taskInfo, Runnable install) {
        pendingTasks.put(taskInfo.getId(), install);
        scheduleSpaceCheck(task, 7, taskInfo);
    }

    public void onCleanSpaceResult(DownloadTaskImpl task, boolean success,
                                          int cleanSpaceType, AdInfo taskInfo) {
        // Every result sets clean state 3 on extended models, before any branch.
        if (taskInfo instanceof DownloadModelExt) {
            ((DownloadModelExt) taskInfo).setCleanState(3);
        }
        long downloadId = taskInfo.getId();

        // Types other than 4, 5 and 7 only get the clean state update; nothing is reported or
        // started.
        switch (cleanSpaceType) {
            case 4:
                if (!success) {
                    reportResult(downloadId, false, 2);
                    task.startDownload(false);
                } else {
                    reportResult(downloadId, true, 2);
                }
                break;
            case 5:
                if (!success) {
                    reportResult(downloadId, false, 1);
                    task.resumeDownload(false);
                } else {
                    reportResult(downloadId, true, 1);
                }
                break;
            case 7:
                // Removed whether or not the clean succeeded, so a successful clean drops the
                // install without running it.
                Runnable installTask = pendingTasks.remove(downloadId);
                if (success) {
                    EventReporter.getInstance().recordCleanSuccess(downloadId, 1);
                    reportResult(downloadId, true, 1);
                } else {
                    if (installTask != null) {
                        DownloadTaskManager.getInstance().getMainHandler().post(installTask);
                    }
                    reportResult(downloadId, false, 1);
                }
                break;
        }
    }


    public long getCheckIntervalMs() {
        JSONObject settings = DownloadSdkHolder.getSettings();
        // optLong returns 1200 ms when the key is missing or not numeric.
        return settings.optLong("quick_app_check_internal", 1200L);
    }
}
