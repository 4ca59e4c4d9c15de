/*
 * Receives visibility changes as a boolean, plus a separate resume notification.
 */
package app.contract;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
    void onResume();
}
