/*
 * Robolectric tests of MaxAdsManager using the ad settings from the stub backend config. Each test
 * stores the setting, runs init, opens a MainTabActivity, and then moves the main looper clock by
 * hand. About 100 ms lets an ad appear as an extra child of the content frame, and a further 3100
 * ms or so lets it close. MaxAdsManager and the managers it drives are singletons, so setUp resets
 * their shared state first.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.galvivo.MainTabActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huijin.ads.enity.AdsResourceEnum;
import com.lxf.djyqljyxyx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import admanager.BaseAdManager;
import admanager.InterstitialAdManager;
import admanager.RewardAdManager;
import app.ads.callback.AdStateListener;
import app.ads.callback.EmptyMediationAdListener;
import store.AdSettingStore;
import user.UserManager;

@RunWith(RobolectricTestRunner.class)
public class MaxAdsManagerTest {
    private final MaxAdsManager ads = MaxAdsManager.getInstance();
    private MainTabActivity activity;

    /**
     * The setting is written before init, and tests that change it call init again, so init is
     * what picks it up; the listener ignores the init outcome.
     */
    private void init(JsonObject adSetting) {
        AdSettingStore.getInstance().put("config.ad.setting", adSetting.toString());
        ads.init(RuntimeEnvironment.getApplication(), "app", "channel", "domain", new AdStateListener() {
            @Override
            public void onInitSuccess(boolean success) {
            }

            @Override
            public void onInitFailed() {
            }
        });
    }

    private static JsonObject adSetting() throws Exception {
        // The stub file holds a "config" object whose "config.ad.setting" entry is itself a JSON
        // string, hence the second parse.
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/config.json").toPath())))
                .getAsJsonObject().getAsJsonObject("config");
        return JsonParser.parseString(config.get("config.ad.setting").getAsString()).getAsJsonObject();
    }

    @Before
    public void setUp() throws Exception {
        // Show times, ad-free rights and the no-fill switch outlive a test on the shared
        // singletons; clearing them keeps one test's shown ad from blocking the next.
        ads.getShowTimes().clear();
        UserManager.getInstance().setNoAdRights(false);
        BaseAdManager.setNoFill(false);
        init(adSetting());
        activity = open();
    }

    private static MainTabActivity open() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The content frame holds one child, the activity layout, when no ad is up, and two while an
     * ad view sits on top.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private View mainTab() {
        return activity.findViewById(R.id.main_container);
    }

    @Test
    public void interstitialShowsOnceInItsIntervalAndHidesTheMainTabMeanwhile() throws Exception {
        assertTrue(ads.loadOrShowHomeAd(activity));
        idle(100);
        // The ad view was added and the main tab hidden while it shows.
        assertEquals(2, content(activity).getChildCount());
        assertEquals(View.INVISIBLE, mainTab().getVisibility());
        assertTrue(ads.getShowTimes().containsKey("home_interstitial_last_show_time"));
        // After about 3 seconds the ad has closed itself and the tab is visible again.
        idle(3100);
        assertEquals(1, content(activity).getChildCount());
        assertEquals(View.VISIBLE, mainTab().getVisibility());

        // A second request inside the interval recorded above shows nothing.
        ads.loadOrShowHomeAd(activity);
        idle(100);
        assertEquals(1, content(activity).getChildCount());

        // Cold launch is refused both for a user with ad-free rights and when the setting has no
        // coldLaunchId.
        UserManager.getInstance().setNoAdRights(true);
        assertFalse(ads.loadOrShowColdLaunchAd(activity));
        UserManager.getInstance().setNoAdRights(false);
        JsonObject setting = adSetting();
        setting.getAsJsonObject("interstitialAds").remove("coldLaunchId");
        init(setting);
        assertFalse(ads.loadOrShowColdLaunchAd(activity));
    }

    @Test
    public void landscapePauseAdPreloadsTheNextOneWhenItCloses() {
        ads.loadOrShowPlayPauseAd(activity, true);
        idle(100);
        assertEquals(2, content(activity).getChildCount());
        idle(3100);
        // Closing the landscape pause ad leaves the next one preloaded.
        assertEquals("946008", InterstitialAdManager.getPlayPauseAdManager().getPreloadedId());

        // false selects the vertical variant, which records its own show time key.
        ads.loadOrShowPlayPauseAd(activity, false);
        assertTrue(ads.getShowTimes().containsKey("playback_pause_vertical_interstitial_last_show_time"));
    }

    @Test
    public void rewardClosedWithoutTheRewardLeavesTheScreen() {
        // A second open screen, used to see that closing the reward also finishes activities other
        // than the one showing it.
        MainTabActivity other = open();
        ads.loadOrShowIndexRewardAd(activity);
        idle(100);
        // Child 1 is the ad view; clicking it closes the ad without the reward.
        content(activity).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());

        MainTabActivity detail = open();
        ads.loadOrShowPreRewardAd(detail);
        idle(100);
        content(detail).getChildAt(1).performClick();
        assertTrue(detail.isFinishing());

        MainTabActivity download = open();
        assertTrue(ads.loadOrShowDownloadRewardAd(download));
        idle(3200);
        // The download reward shows the expected toast instead of leaving, and the screen stays
        // open.
        assertEquals("需看完广告才能下载哦", ShadowToast.getTextOfLatestToast());
        assertFalse(download.isFinishing());
    }

    @Test
    public void pointsRewardTellsTheCallerAndFreesTheMainTab() {
        List<String> heard = new ArrayList<>();
        ads.loadOrShowPointsRewardAd(activity, new EmptyMediationAdListener() {
            @Override
            public void onAdShown(MediationBaseManager manager, AdsResourceEnum type, boolean express) {
                heard.add("shown");
            }

            @Override
            public void onRewardVerified(MediationBaseManager manager, AdsResourceEnum type, boolean express) {
                heard.add("reward");
            }

            @Override
            public void onAdClosed(MediationBaseManager manager, AdsResourceEnum type, boolean express) {
                heard.add("closed");
            }
        });
        idle(100);
        assertEquals(View.INVISIBLE, mainTab().getVisibility());
        idle(3100);
        // The listener hears shown, reward and closed in that order, and the main tab comes back
        // after the close.
        assertEquals(List.of("shown", "reward", "closed"), heard);
        assertEquals(View.VISIBLE, mainTab().getVisibility());
    }

    @Test
    public void feedAdFillsTheContainerAtScreenWidth() {
        FrameLayout container = new FrameLayout(activity);
        ads.showMyPageFeedAd(activity, container);
        idle(100);
        ViewGroup.LayoutParams size = container.getChildAt(0).getLayoutParams();
        // The feed view fills the screen width and takes its height from the
        // ad_feed_container_height dimension.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.width);
        assertEquals((int) activity.getResources().getDimension(R.dimen.ad_feed_container_height), size.height);
    }

    @Test
    public void preloadReachesEachManagerAndReleaseDropsIt() {
        ads.preloadAllScenes(activity);
        assertEquals("946009", InterstitialAdManager.getInterstitialAdManager().getPreloadedId());
        ads.preloadPlayPauseAd(activity, true);
        assertEquals("946008", InterstitialAdManager.getPlayPauseAdManager().getPreloadedId());
        ads.preloadDownloadRewardAd(activity);
        assertEquals("945003", RewardAdManager.getRewardAdManager().getPreloadedId());
        // Download and points rewards share one RewardAdManager, so the points preload replaces
        // the download id.
        ads.preloadPointsRewardAd(activity);
        assertEquals("945004", RewardAdManager.getRewardAdManager().getPreloadedId());

        ads.releaseAllAds();
        assertEquals(null, InterstitialAdManager.getInterstitialAdManager().getPreloadedId());
        // releaseRewardAds is the call that clears the reward manager's preloaded id.
        ads.releaseRewardAds();
        assertEquals(null, RewardAdManager.getRewardAdManager().getPreloadedId());
    }
}
