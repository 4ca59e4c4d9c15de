/*
 * Makes reported progress look further along when two per-download settings are both 1, mapping a
 * percent p to sqrt(p)*10 and scaling byte counts to match. Otherwise each method passes its input
 * through unchanged.
 */
package app.download;

import com.ss.android.socialbase.downloader.uo.d;

import app.info.DownloadShortInfo;

public class DownloadPercentOptimizer {

    public static int optimizePercent(int downloadId, int percentOrigin) {
        if (percentOrigin > 0 && percentOrigin < 100 && isPretendEnabled(downloadId)) {
            // Examples: 25 becomes 50, 1 becomes 10, and 99 becomes 99 after truncating 99.49; 0
            // and 100 are excluded by the bounds and returned as is.
            return (int) (Math.sqrt(percentOrigin) * 10);
        }

        return percentOrigin;

    }

    public static long scaleProgress(int downloadId, long originProgress, long originTotal) {
        if (!isPretendEnabled(downloadId)) {
            return originProgress;
        }
        if (originProgress <= 0) {
            return 0;
        }
        if (originTotal <= 0) {
            return originProgress;
        }
        // Example: 250 of 1000 bytes is 25 percent, mapped to 50, giving 500 bytes; integer
        // division truncates at each step.
        long fakedPercent = originProgress * 100 / originTotal;
        int percent = optimizePercent(downloadId, (int) fakedPercent);
        return (originTotal * percent) / 100;
    }

    public static DownloadShortInfo optimize(DownloadShortInfo progressInfo) {
        // The task id is cast to int, and the passed object is changed in place and returned.
        if (progressInfo != null && isPretendEnabled((int) progressInfo.taskId)) {
            progressInfo.currentBytes = scaleProgress((int) progressInfo.taskId, progressInfo.currentBytes, progressInfo.totalBytes);
        }
        return progressInfo;
    }

    private static boolean isPretendEnabled(int downloadId) {
        return 1 == d.d(downloadId).d("pause_optimise_pretend_download_percent_switch", 0)
                &&
                1 == d.d(downloadId).d("pause_optimise_switch", 0);
    }
}
