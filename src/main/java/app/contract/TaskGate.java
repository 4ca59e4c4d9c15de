/*
 * Three checks on a download item: may it start, resume or retry? The last two also take a b
 * argument.
 */
package app.contract;

import com.ss.android.socialbase.downloader.h.b;

import download.DownloadItem;

public interface TaskGate {
    boolean canStart(DownloadItem task);

    boolean canResume(DownloadItem task, b config);

    boolean canRetry(DownloadItem task, b config);
}
