/*
 * When the "forbid_invalidte_download_file_install" setting is 1, reacts to a failed download by
 * deleting the task's file and then, on the main thread, showing a retry toast and retrying the
 * task registered under the task's key. A lazily created singleton holds a lazily created
 * main-looper Handler that carries the UI work. Failures while deleting are logged and do not stop
 * the toast or the retry.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.component.utils.mq;
import com.ss.android.socialbase.downloader.downloader.h;
import com.ss.android.socialbase.downloader.h.b;

import java.io.File;

import app.thread.DownloadTaskManager;

public class DownloadFailureHandler {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadFailureHandler sInstance;
    private Handler mMainHandler = null;

    public static DownloadFailureHandler getInstance() {
        if (sInstance == null) {
            synchronized (DownloadFailureHandler.class) {
                if (sInstance == null) {
                    sInstance = new DownloadFailureHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * 处理下载失败：删除已下载的文件，在主线程提示用户，并重试对应任务
     */
    public void handleDownloadFailed(final Context context, b task) {
        // With the setting absent or not 1 the method returns here, so nothing is deleted, shown
        // or retried.
        if (!isForbidInvalidInstall()) {
            return;
        }
        if (task == null) {
            return;
        }

        try {
            File file = new File(task.mk(), task.gb());
            // Only a regular file is deleted; a directory at that path is left in place.
            if (file.isFile()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any exception from building or deleting the file is only logged, and the method goes
            // on to notify and retry.
            mq.d(e);
        }

        if (mMainHandler == null) {
            // Bound to the main looper so the posted Runnable runs on the UI thread whatever
            // thread reported the failure.
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        // The key is read now so the Runnable can look the task up later; if no task is registered
        // under it, the toast still shows but nothing is retried.
        final String key = task.tc();
        h.hc(context).tc(task.h());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadSdkHolder.getDialogFactory().showToast(3, DownloadSdkHolder.getContext(), null, "下载失败，请重试！", null, 0);
                DownloadTaskImpl taskImpl = DownloadTaskManager.getInstance().findTask(key);
                if (taskImpl != null) {
                    taskImpl.retry();
                }
            }
        });
    }

    private static final String SETTING_KEY = "forbid_invalidte_download_file_install";

    /**
     * 是否强制删除 非法安装包 （默认关闭）
     */
    public boolean isForbidInvalidInstall() {
        // optInt falls back to 0, so a missing key or empty settings keeps the feature off.
        return 1 == DownloadSdkHolder.getSettings().optInt(SETTING_KEY, 0);
    }
}
