/*
 * Keeps the id of one download, set through setDownloadId. The id is 0 until it is set.
 */
package app.disk;

/**
 * Handles a full disk for one download.
 */
public class DiskSpaceHandler {
    private int downloadId;

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
