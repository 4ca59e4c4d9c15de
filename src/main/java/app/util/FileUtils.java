package app.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Computed once at class load. When storage is not mounted this is just "/msi/logo.png".
     */
    public static final String logoPath = getSdcardRoot() + "/msi/logo.png";

    /**
     * Includes the dot, e.g. "a/b.png" gives ".png". Returns "" for null or when the last path
     * segment has no dot.
     */
    public static String getExtension(String url) {
        if (url != null) {
            int index = url.lastIndexOf(".");
            if (-1 != index && index > url.lastIndexOf('/')) {
                return url.substring(index);
            }
        }
        return "";
    }

    public static String getSdcardRoot() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory().toString() : "";

    }

    public static boolean fileExists(String dir) {
        return new File(dir).exists();
    }
}
