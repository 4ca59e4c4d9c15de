/*
 * Stand-in for the ad network's reward ads (ad service, not rebuilt): see BaseAdManager.
 */
package admanager;

public class RewardAdManager extends BaseAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    private RewardAdManager() {
        super(true);
    }

    public static RewardAdManager getRewardAdManager() {
        return INSTANCE;
    }
}
