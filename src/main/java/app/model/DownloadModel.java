/*
 * Holds an ad's id, item, controller and event config in public fields; isNotValid is true when
 * any of the three objects is null, and it does not check id.
 */
package app.model;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadProgressCallback;

/**
 * The model box of one ad: its download model, controller and event config.
 */
public class DownloadModel {
    public long id;
    public DownloadItem model;
    public DownloadExtra controller;
    public DownloadProgressCallback eventConfig;

    public boolean isNotValid() {
        return model == null || controller == null || eventConfig == null;
    }
}
