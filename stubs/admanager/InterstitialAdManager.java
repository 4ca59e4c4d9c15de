/*
 * Stand-in for the ad network's interstitial ads (ad service, not rebuilt): see BaseAdManager.
 */
package admanager;

public class InterstitialAdManager extends BaseAdManager {
    private static final InterstitialAdManager MAIN = new InterstitialAdManager();
    private static final InterstitialAdManager PLAY_PAUSE = new InterstitialAdManager();
    private static final InterstitialAdManager INTERSTITIAL = new InterstitialAdManager();

    private InterstitialAdManager() {
        super(false);
    }

    public static InterstitialAdManager getMainAdManager() {
        return MAIN;
    }

    public static InterstitialAdManager getPlayPauseAdManager() {
        return PLAY_PAUSE;
    }

    public static InterstitialAdManager getInterstitialAdManager() {
        return INTERSTITIAL;
    }
}
