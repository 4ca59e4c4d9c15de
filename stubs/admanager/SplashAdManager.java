/*
 * Stand-in for the ad network's splash ads (ad service, not rebuilt): see BaseAdManager.
 */
package admanager;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAdManager extends BaseAdManager {
    private static final SplashAdManager INSTANCE = new SplashAdManager();
    private int timeout;

    private SplashAdManager() {
        super(false);
    }

    public static SplashAdManager getSplashAdManager() {
        return INSTANCE;
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public void show(Activity activity, ViewGroup container, String adId) {
        show(activity, container, adId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }
}
