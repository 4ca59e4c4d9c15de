/*
 * Finds the task for the record's URL in DownloadTaskManager and either starts or resumes it,
 * passing false each time; with no record or no task it does nothing.
 */
package app.model;

import app.download.DownloadTaskImpl;
import app.info.ModelInfo;
import app.thread.DownloadTaskManager;

/**
 * Goes on with the download of a record once space is free: starts it when it has not begun.
 */
public class DownloadResumer {
    private static final DownloadResumer INSTANCE = new DownloadResumer();

    public static DownloadResumer getInstance() {
        return INSTANCE;
    }

    public void resume(ModelInfo info) {
        DownloadTaskImpl task = info == null ? null : DownloadTaskManager.getInstance().findTask(info.getDownloadUrl());
        if (task == null) {
            return;
        }
        // Status 0 takes the start path; every other status is resumed.
        if (task.hasStatus(0)) {
            task.startDownload(false);
        } else {
            task.resumeDownload(false);
        }
    }
}
