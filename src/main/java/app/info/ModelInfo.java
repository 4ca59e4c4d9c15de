/*
 * A plain record of one ad download that ModelStore turns into JSON with Gson, so its private
 * fields, not its getters, define the stored form. The constructor fills the ids, URL, package and
 * name, and setters change the name and clean-space state later.
 */
package app.info;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadProgressCallback;

/**
 * The stored record of an ad download: the ad id, the engine's download id, the URL and the
 * clean-space state.
 */
public class ModelInfo {
    private long id;
    private int downloadId;
    private String downloadUrl;
    private String packageName;
    private String name;
    private String tag;
    private boolean spaceInsufficient;
    private boolean cleanDialogShown;
    private String quietCleanFlag;

    /**
     * The download id is passed in; the ad id, URL, package and name are copied from the item now,
     * so later changes to the item do not reach this record.
     */
    public ModelInfo(DownloadItem model, DownloadProgressCallback eventConfig, DownloadExtra controller, int downloadId) {
        this.downloadId = downloadId;
        this.id = model.getId();
        this.downloadUrl = model.getDownloadUrl();
        this.packageName = model.getPackageName();
        this.name = model.getName();
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the same download id as getDownloadId.
     */
    public int getModelId() {
        return downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    /**
     * The download URL also serves as the record's key.
     */
    public String getKey() {
        return downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setSpaceInsufficient(boolean spaceInsufficient) {
        this.spaceInsufficient = spaceInsufficient;
    }

    public void setCleanDialogShown(boolean cleanDialogShown) {
        this.cleanDialogShown = cleanDialogShown;
    }

    public void setQuietCleanFlag(String quietCleanFlag) {
        this.quietCleanFlag = quietCleanFlag;
    }
}
