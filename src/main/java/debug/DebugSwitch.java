/*
 * Holds one process-wide flag, made volatile so that a write on any thread is seen on the others.
 */
package debug;

/**
 * The app's debug switch.
 */
public class DebugSwitch {
    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
