/*
 * Callback for the lifecycle of one download. Every state but idle carries its DownloadTask.
 */
package app.api;

import entities.DownloadTask;

/**
 * Receives the state of a download: idle, active or paused with a percent, failed, finished or
 * installed.
 */
public interface DownloadStatusListener {
    void onIdle();

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadFinished(DownloadTask downloadTask);

    void onInstalled(DownloadTask downloadTask);

    /**
     * Active and paused also pass the progress that was reached.
     */
    void onDownloadActive(DownloadTask downloadTask, int percent);

    void onDownloadPaused(DownloadTask downloadTask, int percent);
}
