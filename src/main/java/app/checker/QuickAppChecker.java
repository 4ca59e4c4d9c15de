/*
 * Samples free space now, then compares it again after a delay on the main looper.
 */
package app.checker;

import android.os.Handler;
import android.os.Looper;

import app.util.DownloadConfigUtils;

/**
 * Checks after a delay whether free space grew meanwhile, that is whether a clean worked.
 */
public class QuickAppChecker {
    private static final QuickAppChecker INSTANCE = new QuickAppChecker();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static QuickAppChecker getInstance() {
        return INSTANCE;
    }

    public void check(QuickAppCheckCallback callback, long delayMs) {
        long before = DownloadConfigUtils.getAvailableBytes(0L);
        // The comparison is strict, so equal free space counts as a failed clean. The callback
        // always runs on the main thread, delayMs after this call.
        main.postDelayed(() -> callback.onResult(DownloadConfigUtils.getAvailableBytes(0L) > before), delayMs);
    }
}
