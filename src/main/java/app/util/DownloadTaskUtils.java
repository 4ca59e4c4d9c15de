/*
 * Reads clean-space and storage settings for a download. Each clean_space getter takes the
 * download's own value by id, else the app-wide value, else a built-in default, and converts the
 * int to the unit its caller needs. getSettings and getExtraJson work from the ad item's download
 * settings instead.
 */
package app.util;

import com.ss.android.socialbase.downloader.uo.d;

import app.download.DownloadSdkHolder;
import download.DownloadItem;

import org.json.JSONObject;

/**
 * Reads the per-download settings an ad model carries.
 */
public class DownloadTaskUtils {
    public static d getSettings(DownloadItem model) {
        return new d(model.getDownloadSettings());
    }

    /** The extra JSON handed to the engine, carrying the model's settings. */
    public static JSONObject getExtraJson(DownloadItem model) {
        JSONObject extra = new JSONObject();
        DownloadConfigUtils.putSafely(extra, "download_setting", model.getDownloadSettings());
        return extra;
    }

    /** A download's own setting, else the app's download setting. */
    private static int setting(int downloadId, String key, int def) {
        return d.d(downloadId).d(key, DownloadSdkHolder.getSettings().optInt(key, def));
    }

    public static boolean isCleanSpaceEnabled(int downloadId) {
        return setting(downloadId, "clean_space_enable", 0) == 1;
    }

    public static boolean isCleanCheckEnabled(int downloadId) {
        return setting(downloadId, "clean_space_check_enable", 1) == 1;
    }

    /** Extra space wanted beyond the APK, as a share of its size. */
    public static double getSpaceRatio(int downloadId) {
        // Percent becomes a fraction: a setting of 30 gives 0.3, and the default 0 asks for no
        // extra space.
        return setting(downloadId, "clean_space_ratio_percent", 0) / 100.0;
    }

    /** Space to keep free besides the download, in bytes. */
    public static long getReservedSpace(int downloadId) {
        // Megabytes become bytes in long math, so 4096 gives 4294967296, a product an int would
        // overflow.
        return setting(downloadId, "clean_space_reserved_mb", 0) * 1024L * 1024L;
    }

    /** How long the check waits for the APK size, in ms. */
    public static long getCleanCheckDelay(int downloadId) {
        // The int is widened to long; when no setting is found at either level, the wait is 3000
        // ms.
        return setting(downloadId, "clean_space_check_delay_ms", 3000);
    }

    public static boolean shouldFetchApkSize(int downloadId) {
        return setting(downloadId, "clean_space_fetch_apk_size", 1) == 1;
    }

    public static boolean isFullCleanEnabled(int downloadId) {
        return setting(downloadId, "clean_space_full_clean", 0) == 1;
    }

    /** 0 default path, 1 and 3 the app's external Downloads dir, 2 and 4 its files dir. */
    public static int getStorageStrategy(d settings) {
        return settings.d("storage_strategy", 0);
    }
}
