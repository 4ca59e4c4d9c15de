/*
 * Callback that takes an error message and a nullable task argument.
 */
package app.callback;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.h.b;

public interface ErrorCallback {
    void onError(@Nullable b task, String errorMessage);
}
