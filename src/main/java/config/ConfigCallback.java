/*
 * CacheManager posts the success with the fetched values, or the failure with no details.
 */
package config;

import androidx.annotation.NonNull;

/**
 * Told on the main thread whether the remote config came.
 */
public interface ConfigCallback {
    void onAcquireConfigSuccess(@NonNull AppConfig appConfig);

    void onAcquireConfigFail();
}
