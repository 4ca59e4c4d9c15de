/*
 * Stand-in for the ad network's feed ads (ad service, not rebuilt): the placeholder of the given
 * size stays in the container; see BaseAdManager.
 */
package admanager;

import android.app.Activity;
import android.view.ViewGroup;

public class FeedAdManager extends BaseAdManager {
    private static final FeedAdManager INSTANCE = new FeedAdManager();

    private FeedAdManager() {
        super(false);
    }

    public static FeedAdManager getInstance() {
        return INSTANCE;
    }

    public void loadFeed(Activity activity, ViewGroup container, int width, int height, String adId) {
        show(activity, container, adId, width, height, false);
    }
}
