/*
 * Implements TaskStatus to answer a download's request for space. The quiet path clears the cache
 * dirs on the calling thread and then tells the URL's listener through CleanListenerRegistry. The
 * dialog path gives AlertParams to the SDK dialog factory on an open activity's UI thread, and it
 * cleans only on the positive button. Cleaning is always reported as enabled and the task as never
 * paused.
 */
package app.clean;

import android.app.Activity;
import android.content.DialogInterface;

import app.common.ActivityStack;
import app.contract.TaskStatus;
import app.download.DownloadSdkHolder;
import app.util.DownloadConfigUtils;
import entities.AlertParams;

/**
 * The app's answer when a download lacks space: a quiet request cleans at once; a dialog request
 * asks the user from the open activity, on the main thread, and cleans fully on yes. Either way
 * the download's clean listener is told when the clean is done.
 */
public class CleanSpaceDecider implements TaskStatus {
    @Override
    public boolean isCleanEnabled() {
        return true;
    }

    @Override
    public boolean requestCleanSpace(int cleanType, String url, boolean showDialog, long spaceSize) {
        if (!showDialog) {
            QuietCleaner.cleanCacheFiles();
            QuietCleaner.cleanTempFiles();
            // The notice is posted to the main executor, so the listener runs on the main thread,
            // after this method has already returned true.
            DownloadSdkHolder.getContext().getMainExecutor().execute(() -> CleanListenerRegistry.getInstance().notifyCleaned(url));
            return true;
        }
        // Only the first activity in ActivityStack.activities that is not finishing gets the
        // dialog. If the list is empty or every activity is finishing, the method returns false
        // and nothing is cleaned.
        for (Activity activity : ActivityStack.activities) {
            if (!activity.isFinishing()) {
                AlertParams params = new AlertParams();
                params.context = activity;
                params.title = "存储空间不足";
                params.message = "清理缓存后继续下载？";
                params.positiveText = "清理";
                params.negativeText = "取消";
                params.cancelable = true;
                params.listener = new AlertParams.AlertListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The positive button also clears the code cache, then tells the listener.
                        // The negative and cancel buttons leave the listener registered and never
                        // tell it.
                        QuietCleaner.cleanWithContext(activity);
                        CleanListenerRegistry.getInstance().notifyCleaned(url);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                };
                // The dialog is only posted here, so true is returned before the user answers.
                activity.runOnUiThread(() -> DownloadSdkHolder.getDialogFactory().createDialog(params));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /** Free space on the download volume, in MB. */
    @Override
    public long getFreeSpace() {
        // Integer division floors the result: 1073741824 bytes gives 1024, and 1.5 MB gives 1.
        return DownloadConfigUtils.getAvailableBytes(0L) / (1024 * 1024);
    }
}
