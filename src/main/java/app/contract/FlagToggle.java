/*
 * Takes a boolean flag and returns the boolean result of applying it.
 */
package app.contract;

public interface FlagToggle {
    boolean applyFlag(boolean flag);
}
