/*
 * A plain progress record: currentBytes over totalBytes gives the share done, so 512 of 2048 is
 * 25%.
 */
package entities;

/**
 * Progress of one download: its id, bytes done of the total, and its status.
 */
public class DownloadTask {
    public long taskId;
    public long currentBytes;
    public long totalBytes;
    public int status;
}
