/*
 * Callback pair: one method receives a message string, the other a failure.
 */
package app.contract;

public interface MessageCallback {
    void onMessage(String message);

    void onError(Throwable throwable);
}
