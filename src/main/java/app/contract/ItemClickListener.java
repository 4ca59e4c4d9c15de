/*
 * Receives a click on a download item, together with that item's progress callback and extra data.
 */
package app.contract;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadProgressCallback;

public interface ItemClickListener {
    void onItemClick(DownloadItem downloadItem, DownloadProgressCallback downloadProgressCallback, DownloadExtra downloadExtra);
}
