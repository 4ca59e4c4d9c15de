/*
 * Two file helpers: prepareFile makes the parent folders and an empty file, and getFilePath builds
 * a path under the app's external Downloads folder.
 */
package util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import app.drawable.AppContext;

/**
 * Local files: makes a file ready for writing, and finds a download by name.
 */
public class FileUtil {
    /** Creates the file and its folders when missing. */
    public static void prepareFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // An existing file is left as it is, not emptied; the results of the folder and file calls
        // are not checked.
        file.createNewFile();
    }

    /** The path of the downloaded file of that name in the app's Downloads folder. */
    public static String getFilePath(String name) {
        return new File(AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name).getPath();
    }
}
