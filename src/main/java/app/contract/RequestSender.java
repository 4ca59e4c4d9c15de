/*
 * Sends a map payload or raw bytes to a URL for a named model, and reports back through
 * MessageCallback.
 */
package app.contract;

import java.util.Map;

public interface RequestSender {
    void sendRequest(String modelName, String url, Map<String, Object> payload, MessageCallback callback);

    void uploadData(String modelName, byte[] data, String url, int size, MessageCallback callback);
}
