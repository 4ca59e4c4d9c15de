/*
 * Deletes the contents of the app's cache directories through recursive deletion, using the SDK
 * context or a given context.
 */
package app.clean;

import android.content.Context;

import java.io.File;

import app.download.DownloadSdkHolder;

/**
 * Frees space without asking: the app's cache and temporary files; a full clean also takes the
 * code cache.
 */
public class QuietCleaner {
    public static void cleanCacheFiles() {
        clear(DownloadSdkHolder.getContext().getCacheDir());
    }

    public static void cleanTempFiles() {
        clear(DownloadSdkHolder.getContext().getExternalCacheDir());
    }

    public static void cleanWithContext(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
        clear(context.getCodeCacheDir());
    }

    private static void clear(File dir) {
        // A null dir, such as a missing external cache, gives null here. So does a plain file,
        // because listFiles returns null for it, and that ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first, because File.delete fails on a non-empty directory.
            // Delete results are ignored, so undeletable files stay, and the top directory itself
            // is always kept.
            clear(child);
            child.delete();
        }
    }
}
