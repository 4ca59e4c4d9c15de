package app.ads.callback;

/**
 * Reports focus changes and dismissal, and implementers must handle both.
 */
public interface AdStateListener {

    void onFocusChanged(boolean hasFocus);

    void onDismiss();
}
