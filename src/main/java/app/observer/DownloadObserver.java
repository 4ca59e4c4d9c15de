/*
 * Implementers get each download event as one call with b, d and an int event code.
 */
package app.observer;

import com.ss.android.socialbase.downloader.h.b;
import com.ss.android.socialbase.downloader.u.d;

/**
 * Told of download events with the task and the error, if any.
 */
public interface DownloadObserver {
    void onEvent(b task, d info, int event);
}
