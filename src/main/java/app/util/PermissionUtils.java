/*
 * Checks go through the SDK's permission requester with DownloadSdkHolder's context, while
 * requests need a live activity taken from ActivityStack.
 */
package app.util;

import android.app.Activity;

import app.common.ActivityStack;
import app.contract.PermissionCallback;
import app.download.DownloadSdkHolder;

/**
 * Checks and requests runtime permissions through the download SDK's permission handler, from the
 * app's open activity.
 */
public class PermissionUtils {
    public interface PermissionResultCallback extends PermissionCallback {
    }

    public static boolean hasPermission(String permission) {
        return DownloadSdkHolder.getPermissionRequester().hasPermission(DownloadSdkHolder.getContext(), permission);
    }

    /** With no open activity to ask from, the first permission counts as denied. */
    public static void requestPermissions(String[] permissions, PermissionResultCallback callback) {
        // The first activity that is not finishing is used, and the outcome then comes only
        // through the callback.
        for (Activity activity : ActivityStack.activities) {
            if (!activity.isFinishing()) {
                DownloadSdkHolder.getPermissionRequester().requestPermissions(activity, permissions, callback);
                return;
            }
        }
        // permissions must hold at least one entry, or this line throws.
        callback.onDenied(permissions[0]);
    }
}
