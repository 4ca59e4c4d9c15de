/*
 * Callback that receives one key and value string pair per call.
 */
package app.ads.callback;

public interface KeyValueListener {
    void onParamReceived(String key, String value);
}
