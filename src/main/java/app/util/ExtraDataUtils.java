/*
 * Returns the four values as a JSON string under fixed keys; a null id or jump URL leaves its key
 * out, since putting null removes the key.
 */
package app.util;

import org.json.JSONObject;

/**
 * Builds the extra text kept with a download; "extra" holds the ad id.
 */
public class ExtraDataUtils {
    public static String buildExtra(String id, String jumpUrl, int toastFlag, String modelType) {
        JSONObject extra = new JSONObject();
        DownloadConfigUtils.putSafely(extra, "extra", id);
        DownloadConfigUtils.putSafely(extra, "jump_url", jumpUrl);
        DownloadConfigUtils.putSafely(extra, "toast_flag", toastFlag);
        DownloadConfigUtils.putSafely(extra, "model_type", modelType);
        return extra.toString();
    }
}
