package app.ads.callback;

/**
 * Reports how the ad SDK start ended, and implementers must handle both.
 */
public interface AdStateListener {

    void onInitSuccess(boolean success);

    void onInitFailed();
}
