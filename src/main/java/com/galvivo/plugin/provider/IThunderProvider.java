/*
 * Lets callers control torrent download tasks, all looked up by the torrent's hash.
 */
package com.galvivo.plugin.provider;

import task.TaskInfo;

/**
 * The torrent download plugin.
 */
public interface IThunderProvider {
    /** The task known for the torrent, or null. */
    TaskInfo getTorrentInfo(String hash);

    void stopTask(String hash);

    /**
     * Starts the download of url into savePath under fileName, with cookies sent along.
     */
    void startTask(String hash, String fileName, String url, String savePath, String cookies);

    String getDownloadSavePath(String hash);

    TaskInfo queryTask(String hash);
}
