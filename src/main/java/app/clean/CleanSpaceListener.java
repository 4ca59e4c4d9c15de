/*
 * Its default onCleaned does nothing, so implementers override it only when they need the notice.
 */
package app.clean;

/**
 * Told when a clean for its download is done.
 */
public interface CleanSpaceListener {
    default void onCleaned() {
    }
}
