/*
 * Runtime permission flow. On Android M and later, the callback is stored and the activity is
 * asked with request code 1. On older versions, where permissions are granted at install,
 * onGranted is called at once. The activity must forward its result to onRequestPermissionsResult,
 * which answers the stored callback.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contract.PermissionCallback;
import app.contract.PermissionRequester;

public class PermissionRequestHandler implements PermissionRequester {
    /**
     * Holds the callback of the latest request; a newer request replaces it before an earlier
     * result arrives.
     */
    private PermissionCallback pendingCallback;

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.pendingCallback = callback;
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // Checks the grant for this process's pid and uid; a null context or permission gives
        // false.
        return context != null
                && permission != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, answers nothing. requestCode
        // is not compared, so any forwarded result reaches the stored callback.
        if (grantResults.length <= 0 || pendingCallback == null) {
            return;
        }
        // The first result that is not a grant decides; onGranted needs the whole batch granted.
        int i = 0;
        while (i < grantResults.length - 1 && grantResults[i] == PackageManager.PERMISSION_GRANTED) i++;
        // The loop stops at the last index, so i always stays in range. Results [GRANTED, DENIED,
        // GRANTED] stop at i=1 and give onDenied(permissions[1]). Results [GRANTED, GRANTED] reach
        // i=1 and give onGranted.
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            pendingCallback.onDenied(permissions[i]);
        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            pendingCallback.onGranted();
        }
    }
}
