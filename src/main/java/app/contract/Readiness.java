/*
 * One method that reports whether the implementing object is ready.
 */
package app.contract;

public interface Readiness {
    boolean isReady();
}
