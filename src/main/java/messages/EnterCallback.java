/*
 * A single-method callback that reports, for a room id, whether entering it worked, with a
 * message.
 */
package messages;

/**
 * Told whether entering a room worked.
 */
public interface EnterCallback {
    void onEnterResult(int rId, boolean success, String message);
}
