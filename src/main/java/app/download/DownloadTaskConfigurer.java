/*
 * Contract for configuring and driving one download task: configuration setters return the
 * configurer so calls chain, while the status, reset and start methods end a chain. It carries ad
 * data, listeners, a progress callback, file size, name and a Wi-Fi-only flag.
 */
package app.download;

import android.content.Context;

import download.DownloadExtra;
import download.DownloadProgressCallback;
import download.DownloadEventListener;
import app.api.AdInfo;

import app.contract.ItemClickListener;
import app.contract.VisibilityListener;

public interface DownloadTaskConfigurer {
    DownloadTaskConfigurer setTaskOption(int id, DownloadEventListener listener);
    DownloadTaskConfigurer setDownloadExtra(DownloadExtra extra);
    DownloadTaskConfigurer setAdInfo(AdInfo adInfo);
    DownloadTaskConfigurer setVisibilityListener(VisibilityListener listener);
    DownloadTaskConfigurer setItemClickListener(ItemClickListener listener);
    DownloadTaskConfigurer setProgressCallback(DownloadProgressCallback callback);
    /**
     * Lets a caller compare how recently tasks were used.
     */
    long getLastUsedTime();
    DownloadTaskConfigurer setFileSize(long fileSize);
    DownloadTaskConfigurer setFileName(String fileName);
    /**
     * Returns void, unlike the setters above, so it cannot be chained.
     */
    void setWifiOnly(boolean onlyWifi);
    boolean hasStatus(int status);
    boolean isRunning();
    /**
     * setStatus stores a status code that hasStatus can test against.
     */
    void setStatus(int status);
    void reset();
    void start();
    /**
     * Returns the configurer, so a context can be bound as part of a chain before start.
     */
    DownloadTaskConfigurer bindContext(Context context);
}
