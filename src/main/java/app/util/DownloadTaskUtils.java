package app.util;

import com.ss.android.socialbase.downloader.uo.d;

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

    /** 0 default path, 1 and 3 the app's external Downloads dir, 2 and 4 its files dir. */
    public static int getStorageStrategy(d settings) {
        return settings.d("storage_strategy", 0);
    }
}
