package app.contract;

/**
 * With PermissionRequestHandler, onDenied receives the first denied permission.
 */
public interface PermissionCallback {
    void onGranted();
    void onDenied(String permission);
}
