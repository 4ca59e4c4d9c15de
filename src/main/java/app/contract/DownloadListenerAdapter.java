/*
 * Gives the DownloadEventListener callbacks empty bodies, so a subclass overrides only the events
 * it needs and every other event is silently dropped.
 */
package app.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import entities.DownloadTask;

import download.DownloadEventListener;
import download.DownloadExtra;
import download.DownloadItem;

public class DownloadListenerAdapter implements DownloadEventListener {
    @Override
    public void onDownloadStart(@NonNull DownloadItem downloadItem, @Nullable DownloadExtra downloadExtra) {

    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadFailed(DownloadTask downloadTask) {

    }

    @Override
    public void onDownloadFinished(DownloadTask downloadTask) {

    }

    @Override
    public void onInstalled(DownloadTask downloadTask) {

    }

    /**
     * The int that comes with active and paused events is ignored here; a subclass that overrides
     * these methods decides how to use it.
     */
    @Override
    public void onDownloadActive(DownloadTask downloadTask, int i) {

    }

    @Override
    public void onDownloadPaused(DownloadTask downloadTask, int i) {

    }

    @Override
    public void onFinish() {

    }
}
