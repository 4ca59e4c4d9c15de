/*
 * One method that reports whether the implementing object is currently active.
 */
package app.contract;

public interface ActiveCheck {
    boolean isActive();
}
