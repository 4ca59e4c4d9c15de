/*
 * Receives the single outcome of QuickAppChecker's delayed free-space comparison.
 */
package app.checker;

/**
 * Told whether the clean freed space.
 */
public interface QuickAppCheckCallback {
    void onResult(boolean success);
}
