/*
 * Runtime permission contract: start a request with a callback, check one permission, and pass the
 * activity's result back so the pending callback can be answered.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public interface PermissionRequester {
    void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback);

    boolean hasPermission(@NonNull Context context, @NonNull String permission);

    void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
