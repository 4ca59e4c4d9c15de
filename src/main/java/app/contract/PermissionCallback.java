package app.contract;

/**
 * With PermissionRequestHandler, onDenied receives the first requested permission.
 */
public interface PermissionCallback {
    void onGranted();
    void onDenied(String permission);
}
