/*
 * Static rules that ad download code consults: whether a link mode opens the app, whether states
 * are reported, whether speed is limited, and the guarded start of an AppTaskBuilder.
 */
package app.download;

import android.text.TextUtils;

import app.model.DownloadModel;
import app.task.AppTaskBuilder;
import app.util.DownloadTaskUtils;
import download.DownloadItem;

/**
 * Rules of an ad download: link mode, status tracking, speed limit, and the start itself.
 */
public class AdDownloadPolicy {
    /** Link mode 1 opens the installed app instead of downloading. */
    public static boolean isOpenMode(int linkMode) {
        return linkMode == 1;
    }

    /** Ads that carry a log extra have their download states reported. */
    public static boolean shouldTrackStatus(DownloadItem model) {
        // A null model and an empty log extra both mean no tracking.
        return model != null && !TextUtils.isEmpty(model.getLogExtra());
    }

    public static boolean shouldLimitSpeed(DownloadItem model) {
        // Only a result of exactly 1 from the limit_speed lookup turns the limit on.
        return DownloadTaskUtils.getSettings(model).d("limit_speed", 0) == 1;
    }

    /**
     * Starts the download and returns its id; 0 when the model lacks its package or URL, or its
     * controller does not allow downloading.
     */
    public static int startAppDownload(DownloadModel modelBox, boolean readyForInstall, AppTaskBuilder builder) {
        // When not ready, the method returns 0 without calling the builder. Otherwise the id is
        // whatever builder.start returns.
        if (!readyForInstall) {
            return 0;
        }
        return builder.start();
    }
}
