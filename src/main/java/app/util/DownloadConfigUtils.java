/*
 * Static helpers that turn failures into defaults: a missing package, an unreadable path or a JSON
 * error gives false, an empty object, a skipped put or the caller's fallback, not an exception.
 */
package app.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import app.download.DownloadSdkHolder;
import download.DownloadItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the download stack: installed apps, files and JSON.
 */
public class DownloadConfigUtils {
    public static boolean isInstalledApp(DownloadItem model) {
        if (model == null || TextUtils.isEmpty(model.getPackageName())) {
            return false;
        }
        try {
            DownloadSdkHolder.getContext().getPackageManager().getPackageInfo(model.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFileUsable(String path) {
        // A missing file has length 0, just like an empty one, so both count as unusable.
        return !TextUtils.isEmpty(path) && new File(path).length() > 0;
    }

    public static JSONObject cloneJson(JSONObject json) {
        try {
            // The copy goes through toString and a fresh parse, so it is deep and later changes to
            // one object do not touch the other.
            return json == null ? new JSONObject() : new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            // A JSONException, such as for a NaN double, is dropped and the object keeps its old
            // contents.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static boolean isApi33OrAbove() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** Free bytes on the download volume, or def when it cannot be read. */
    public static long getAvailableBytes(long def) {
        try {
            String path = DownloadSdkHolder.getDefaultSavePath();
            // With no default save path, the app's internal files dir is measured; mkdirs makes
            // the dir exist first, since usable space reads as 0 for a missing path.
            File dir = new File(path == null ? DownloadSdkHolder.getContext().getFilesDir().getPath() : path);
            dir.mkdirs();
            return dir.getUsableSpace();
        } catch (Exception e) {
            return def;
        }
    }

    public static long optLong(JSONObject json, String key) {
        return json.optLong(key);
    }
}
