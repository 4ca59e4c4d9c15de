/*
 * Launches the system package installer for an ad's downloaded APK. tryInstall finds the ad's item
 * in ModelCache, asks AppDownloader for the record of that item's URL, and builds a content URI
 * for the record's file through the app's FileProvider. The two flag getters read the shared
 * download settings; tryInstall does not consult them.
 */
package app.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.h.b;

import java.io.File;

import app.download.DownloadSdkHolder;
import app.model.ModelCache;
import download.DownloadItem;

/**
 * Opens the package installer for a finished ad download, when the settings allow it.
 */
public class AutoInstallManager {
    private static final AutoInstallManager INSTANCE = new AutoInstallManager();

    public static AutoInstallManager getInstance() {
        return INSTANCE;
    }

    /**
     * A missing auto_install key counts as 1, so auto install is on unless the settings turn it
     * off, while finish_cleanup is off unless set to 1.
     */
    public boolean isAutoInstallEnabled() {
        return DownloadSdkHolder.getSettings().optInt("auto_install", 1) == 1;
    }

    public boolean isFinishCleanupEnabled() {
        return DownloadSdkHolder.getSettings().optInt("finish_cleanup", 0) == 1;
    }

    /** False when the ad has no finished file to install. */
    public boolean tryInstall(long adId, String logExtra) {
        DownloadItem model = ModelCache.getInstance().getTask(adId);
        Context context = DownloadSdkHolder.getContext();
        b info = model == null ? null : AppDownloader.getInstance().getDownloadInfo(context, model.getDownloadUrl());
        // It goes on only when w() returns -3; a missing item or record also returns false.
        if (info == null || info.w() != -3) {
            return false;
        }
        // The authority is the package name plus .fileprovider and must match a provider the app
        // declares; the read-grant flag lets the installer open that URI.
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(info.k()));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
