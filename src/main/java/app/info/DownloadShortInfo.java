/*
 * Each call overwrites the four inherited DownloadTask fields from the record passed in, so the
 * object shows only the latest record.
 */
package app.info;

import com.ss.android.socialbase.downloader.h.b;

import entities.DownloadTask;

/**
 * The download progress handed to status listeners, taken from the engine's record.
 */
public class DownloadShortInfo extends DownloadTask {
    public void updateFromInfo(b info) {
        taskId = info.h();
        currentBytes = info.js();
        totalBytes = info.mb();
        status = info.w();
    }
}
