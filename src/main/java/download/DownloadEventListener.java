/*
 * Adds two calls to the download status callbacks: a start event with the item and optional extra
 * settings, and a closing onFinish.
 */
package download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.DownloadStatusListener;

/**
 * Download status listener that is also told when a download starts and when it is done with.
 */
public interface DownloadEventListener extends DownloadStatusListener {
    void onDownloadStart(@NonNull DownloadItem downloadItem, @Nullable DownloadExtra downloadExtra);

    void onFinish();
}
