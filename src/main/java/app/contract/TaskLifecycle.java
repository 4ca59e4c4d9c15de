/*
 * Notified when a download request is added and again when it is removed.
 */
package app.contract;

import androidx.annotation.NonNull;

import entities.DownloadRequest;

public interface TaskLifecycle {
    void onAdded(@NonNull DownloadRequest request);
    void onRemoved(@NonNull DownloadRequest request);
}
