/*
 * Decides whether and when each ad placement (splash, interstitial, reward and feed) may be shown,
 * then passes the request to the matching shared ad manager. init clears the cached config, stores
 * each placement's minimum interval in milliseconds, then starts the SDK; the initialized flag it
 * sets gates only the splash path. Most show paths check the user's ad rights, read a placement id
 * from AdConfig and run canShowAd against the last recorded show time. They then set a listener
 * before calling show, and stamp the current time. The interstitial and reward flows share two
 * idle flags, so MainTabActivity's ad-showing flag is cleared only when neither kind is on screen.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.galvivo.MainTabActivity;
import com.galvivo.engineer.EngineerLog;
import com.galvivo.request.utils.ReportUtils;
import com.galvivo.request.utils.StringUtils;
import com.galvivo.views.widgets.ToastHelper;
import com.huijin.ads.enity.AdsResourceEnum;
import com.lxf.djyqljyxyx.R;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.HashMap;

import app.ads.callback.AdStateListener;
import app.ads.callback.EmptyMediationAdListener;
import app.ads.callback.MediationAdListener;
import app.common.ActivityStack;
import config.ConfigReader;

import adlog.AdLogger;

import adsdk.AdSdkInitializer;

import admanager.FeedAdManager;
import admanager.InterstitialAdManager;
import admanager.RewardAdManager;
import admanager.SplashAdManager;

import adutil.AdIdHelper;
import adutil.AdInitializer;

import user.UserManager;

import screen.ScreenUtils;

/**
 * ads.MaxAdsManager
 * <pre>
 *     desc   : 广告管理类
 * </pre>
 */
public class MaxAdsManager {

    private static final String TAG = "MaxAdsManager";

    /**
     * 开屏广告超时时间
     */
    private static final int SPLASH_AD_TIMEOUT_MS = 10000;

    /**
     * Created on first use inside getInstance under the class lock; the one object holds all
     * placement timing and idle state.
     */
    private static MaxAdsManager instance;

    /**
     * Null means getAdConfig must fetch AdConfig.getDefault() again; init sets it to null so each
     * init reads the config afresh.
     */
    private AdConfig adConfig;

    //广告展示间隔与上次展示时间，key为广告位标识加后缀
    private HashMap<String, Long> intervalHashmap = new HashMap<>();
    /**
     * Maps a key such as "home_interstitial_last_show_time" to epoch milliseconds. It is written
     * only when a show is handed to a manager, so it starts empty and a placement with no entry
     * counts as never shown.
     */
    private HashMap<String, Long> showTimeHashmap = new HashMap<>();

    /**
     * Becomes true only when config reading and SDK start both finish without an exception;
     * nothing in this class sets it back to false.
     */
    private boolean initialized = false;

    private MaxAdsManager() {
    }

    /**
     * Returns the live field rather than a copy, so anything a caller puts in it changes what
     * canShowAd reads. The null check recreates the map if it was ever cleared.
     */
    public HashMap getShowTimes() {
        if (showTimeHashmap == null) {
            showTimeHashmap = new HashMap<String, Long>();
        }
        return showTimeHashmap;
    }

    /**
     * Returns the live interval map that saveAdShowInterval fills and getShowInterval reads; like
     * getShowTimes it is raw-typed, so values come back as Object.
     */
    public HashMap getShowIntervals() {
        if (intervalHashmap == null) {
            intervalHashmap = new HashMap<String, Long>();
        }
        return intervalHashmap;
    }


    /**
     * Both the null check and the construction happen under the class lock, so two threads calling
     * at once still share one instance.
     */
    public static MaxAdsManager getInstance() {
        synchronized (MaxAdsManager.class) {
            if (instance == null) {
                instance = new MaxAdsManager();
            }
        }
        return instance;
    }

    /**
     * After init has set adConfig to null, the first call here reloads the defaults, and later
     * calls reuse that object.
     */
    public AdConfig getAdConfig() {
        if (adConfig == null) {
            adConfig = AdConfig.getDefault();
        }
        return adConfig;
    }

    /**
     * Steps run in this order: clear the config, store intervals from the fresh config, choose the
     * app id, then start the SDK. Intervals are therefore in place even when the SDK start later
     * fails. An app id in the config wins over the appId argument. If both are empty, the method
     * returns before the SDK starts and initialized keeps its old value.
     */
    public void init(Context context, String appId, String channel, String domain, AdStateListener adStateListener) {
        adConfig = null;
        // saveAllIntervals calls getAdConfig, which reloads the config that was cleared on the
        // line above.
        saveAllIntervals();
        String realAppId = getAdConfig().getAppId();
        if (TextUtils.isEmpty(realAppId))
            realAppId = StringUtils.format(appId);
        if (TextUtils.isEmpty(realAppId))
            return;
        // channel and domain go through StringUtils.format before use, and the domain goes to
        // AdIdHelper before any placement id is converted with getRealId.
        channel = StringUtils.format(channel);
        domain = StringUtils.format(domain);
        AdIdHelper.setDomain(domain);
        AdLogger.info(TAG, "appId：" + realAppId);
        AdLogger.info(TAG, "appIdReal：" + AdIdHelper.getRealId(realAppId));
        // An exception from reading the config or starting the SDK is logged and leaves
        // initialized false, so splash requests report an error instead of going on.
        try {
            String site_config = ConfigReader.read(context, "site_config");
            AdInitializer.init();
            // Two channel values go to the SDK: the channel that ChannelReaderUtil reads for this
            // context and the formatted channel argument.
            AdSdkInitializer.init(context, adStateListener, domain, site_config, realAppId, ChannelReaderUtil.getChannel(context), channel);
            // The splash timeout is set only after the SDK call returns without an exception; an
            // exception in the SDK call skips it along with the initialized flag.
            SplashAdManager.getSplashAdManager().setTimeout(SPLASH_AD_TIMEOUT_MS);
            this.initialized = true;
        } catch (Exception e) {
            Log.e(TAG, "init failed", e);
        }
    }

    /**
     * 将广告展示的间隔时间(以秒为单位) 转换成毫秒
     *
     * @return long
     */
    private long parseIntervalTime(String intervalTime) {
        // Zero is the result for null, empty or non-numeric input. Because canShowAd compares
        // against this value, a zero interval never blocks a placement.
        long delay = 0;
        if (!TextUtils.isEmpty(intervalTime)) {
            String interval = intervalTime.trim();
            try {
                // The value is in seconds and gets trimmed first, so " 30 " becomes 30 * 1000 =
                // 30000 ms; "abc" is logged and leaves 0.
                delay = Long.parseLong(interval) * 1000L;
            } catch (NumberFormatException e) {
                AdLogger.error(TAG, "getIntervalTime:" + e.getMessage());
            }
        }
        return delay;
    }


    /**
     * Reads key + "_show_interval". For a key that saveAllIntervals never stored, such as
     * "room_interstitial" or "launch_complete_interstitial", get returns null and the cast throws.
     * The catch then logs it and the method returns 0, which means no interval limit.
     */
    private long getShowInterval(String key) {
        String key_show_interval = key + "_show_interval";
        long ad_show_interval = 0;
        try {
            ad_show_interval = (long) getShowIntervals().get(key_show_interval);
        } catch (Exception e) {
            ReportUtils.logger.error("getAdShowIntervalValue", e.getMessage());
        }
        return ad_show_interval;
    }

    /**
     * 保存所有广告位配置的展示间隔
     */
    private void saveAllIntervals() {
        // These keys must match the fromPage strings that the show methods pass to canShowAd and
        // saveAdShowLastTime. A placement left off this list gets an interval of 0 in
        // getShowInterval.
        saveAdShowInterval("indexReward", getAdConfig().getRewardAds().indexRewardInterval);
        saveAdShowInterval("preReward", getAdConfig().getRewardAds().preRewardInterval);
        saveAdShowInterval("preDownloadReward", getAdConfig().getRewardAds().preDownloadRewardInterval);
        saveAdShowInterval("pointsReward", getAdConfig().getRewardAds().pointsRewardInterval);
        saveAdShowInterval("home_interstitial", getAdConfig().getInterstitialAds().homeInterval);
        saveAdShowInterval("rankings_interstitial", getAdConfig().getInterstitialAds().rankingsInterval);
        saveAdShowInterval("my_page_interstitial", getAdConfig().getInterstitialAds().myPageInterval);
        saveAdShowInterval("search_page_interstitial", getAdConfig().getInterstitialAds().searchInterval);
        saveAdShowInterval("playback_page_interstitial", getAdConfig().getInterstitialAds().playbackInterval);
        saveAdShowInterval("history_page_interstitial", getAdConfig().getInterstitialAds().historyInterval);
        saveAdShowInterval("playback_pause_vertical_interstitial", getAdConfig().getInterstitialAds().playbackPauseVerticalInterval);
        saveAdShowInterval("download_page_interstitial", getAdConfig().getInterstitialAds().downloadPageInterval);
        saveAdShowInterval("player_pause_landscape_interstitial", getAdConfig().getInterstitialAds().playerPauseLandscapeInterval);
        saveAdShowInterval("application_resume_interstitial", getAdConfig().getInterstitialAds().appResumeInterval);
    }

    /**
     * Stores the parsed milliseconds; for example, interval "60" for key "home_interstitial" is
     * saved as 60000 under "home_interstitial_show_interval". An existing entry is overwritten.
     */
    private void saveAdShowInterval(String key, String interval) {
        String key_show_interval = key + "_show_interval";
        long ad_show_interval_time = parseIntervalTime(interval);
        getShowIntervals().put(key_show_interval, ad_show_interval_time);
        AdLogger.info(TAG, "saveAdShowIntervalValue key=" + key_show_interval + ", value=" + ad_show_interval_time);
    }

    /**
     * 保存上一次展示广告的最新时间, 便于计算广告展示时间差
     */
    private void saveAdShowLastTime(String key) {
        // Called right after show is requested, not when the ad is confirmed on screen. A load
        // that fails afterwards still starts the interval.
        String key_show_last = key + "_last_show_time";
        long ad_show_last_time = System.currentTimeMillis();
        getShowTimes().put(key_show_last, ad_show_last_time);
        AdLogger.info(TAG, "saveAdShowLastValue key=" + key_show_last + ", value=" + ad_show_last_time);
    }

    /**
     * 获取上一次广告展示的时间
     *
     * @return long
     */
    private long getLastShowTime(String key) {
        // Returns 0 when the key was never stamped, so now - 0 is larger than any configured
        // interval and the first show is allowed.
        long last_show_time = 0;
        String key_show_last = key + "_last_show_time";
        Object object = getShowTimes().get(key_show_last);
        // The instanceof test also rejects null, so a missing or non-Long entry leaves the result
        // at 0.
        if (null != object && object instanceof Long) {
            last_show_time = (long) object;
            AdLogger.info(TAG, "getAdShowLastValue key=" + key_show_last + ", showTimeObject=" + object);
        }
        return last_show_time;
    }

    private void logAdPosId(String adId) {
        if (isAdsDisabled()) {
            AdLogger.debug(TAG, "ad_pos_id = " + adId);
        }
    }

    /**
     * Inverts UserManager.hasNoAdRights: true means ads may be shown, and false means the caller
     * should skip the ad.
     */
    private boolean hasAdRights() {
        boolean hasNoAdRight = UserManager.getInstance().hasNoAdRights();
        if (hasNoAdRight) {
            AdLogger.info(TAG, "current user has no ad rights, pass ad");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the placement may be shown now. The ad-rights check, unless skipAdRight is
     * set, comes before the interval check. Example: interval 60000, last show at T, and now T +
     * 20000 gives 20000 < 60000, so the placement is blocked. The exception is "preReward" or
     * "preDownloadReward" while their reward has not yet been granted; in that case another show
     * is allowed at once.
     */
    private boolean canShowAd(String adPit, boolean skipAdRight) {
        long ad_show_diff = 0;
        long ad_show_interval = 0;
        long currentTimeMillis = System.currentTimeMillis();
        long ad_show_last_time = getLastShowTime(adPit);
        ad_show_interval = getShowInterval(adPit);
        AdLogger.info(TAG, "ad_show_last :" + ad_show_last_time);
        AdLogger.info(TAG, "ad_show_interval :" + ad_show_interval);
        AdLogger.info(TAG, "currentTimeMillis :" + currentTimeMillis);
        ad_show_diff = (currentTimeMillis - ad_show_last_time);
        AdLogger.info(TAG, "ad_show_diff :" + ad_show_diff);
        if (!skipAdRight) {
            if (!hasAdRights()) {
                return false;
            }
        }
        // The current time is read again here, so this test can differ by a few milliseconds from
        // the ad_show_diff logged above.
        if ((System.currentTimeMillis() - ad_show_last_time) < ad_show_interval) {
            AdLogger.info(TAG, "isAdCanShow adKey:" + adPit + " can not show, ad_show_last = " + ad_show_last_time + " ad_show_interval=" + ad_show_interval);
            if (TextUtils.equals(adPit, "preReward")) {
                return !preRewardShown;
            } else if (TextUtils.equals(adPit, "preDownloadReward")) {
                return !preDownloadRewardShown;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Feed ads are placed full screen width, with the height taken from the
     * ad_feed_container_height dimension resource. An empty id or a null container only logs. Ad
     * rights are skipped here, the placement id itself is the canShowAd key, and this path records
     * no show time.
     */
    private void loadOrShowFeedAd(Activity activity, ViewGroup viewGroup, String adPit, String fromPage) {
        if (TextUtils.isEmpty(adPit) || viewGroup == null) {
            AdLogger.error(TAG, "loadOrShowAd " + fromPage + " is null");
            return;
        }
        int width = ScreenUtils.getScreenWidth();
        Resources resources = activity.getResources();
        // getDimension returns pixels as a float, which the cast truncates to an int.
        int height = (int) resources.getDimension(R.dimen.ad_feed_container_height);
        if (!canShowAd(adPit, true))
            return;
        // FeedAdManager is shared, so each call replaces the listener set by the previous feed
        // request. It is set before loadFeed so callbacks from this request reach it.
        FeedAdManager.getInstance().setListener(new MediationAdListener() {
            @Override
            public void onAdRequest(String adKey, AdsResourceEnum adSource) {
                EngineerLog.d(TAG, "信息流展示=onAdLoadSuccess");
            }

            @Override
            public void onAdLoaded(MediationBaseManager mediationManager, AdsResourceEnum adSource) {
                EngineerLog.d(TAG, "信息流展示=onAdRenderSuccess");
            }

            @Override
            public void onRewardVerified(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isVerity) {
                EngineerLog.d(TAG, "信息流展示=onAdRewarded");
            }

            @Override
            public void onAdCompleted(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "信息流展示=onAdPlayEnd");
            }

            @Override
            public void onAdClicked(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "信息流展示=onAdPlayStart");
            }

            @Override
            public void onAdError(CSJAdError adError, String adKey, AdsResourceEnum adSource) {
                EngineerLog.d(TAG, "信息流展示=onAdLoadError");
            }

            @Override
            public void onAdFailed(CSJAdError adError, String adKey, AdsResourceEnum adSource, boolean skipPlay) {
                EngineerLog.d(TAG, "信息流展示=onAdPlayError");
            }

            @Override
            public void onAdShown(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "信息流展示=onAdShowSuccess");
            }

            @Override
            public void onAdClosed(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                EngineerLog.d(TAG, "信息流展示=onAdClosed");
            }

            @Override
            public void onAdSkipped(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                EngineerLog.d(TAG, "信息流展示=onAdClicked");
            }
        });
        // Width, height and placement id go to the shared feed manager, which loads into
        // viewGroup. The listener set above only logs each callback.
        FeedAdManager.getInstance().loadFeed(activity, viewGroup, width, height, adPit);
        AdLogger.info(TAG, "loadOrShowAd " + fromPage);
    }

    //我的页面 feed广告流
    public void showMyPageFeedAd(Activity activity, ViewGroup viewGroup) {
        // Each feed wrapper picks only its placement id from the feed config; the label that
        // follows appears only in log lines.
        String adPit = getAdConfig().getFeedAds().myPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "myPage");
    }

    public void showPlayPageFeedAd(Activity activity, ViewGroup viewGroup) {
        String adPit = getAdConfig().getFeedAds().playPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "playPage");
    }

    public void showSearchResultFeedAd(Activity activity, ViewGroup viewGroup) {
        String adPit = getAdConfig().getFeedAds().searchResultPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "searchResultPage");
    }

    /**
     * 搜索页信息流广告
     */
    public void showSearchFeedAd(Activity activity, ViewGroup viewGroup) {
        String adPit = getAdConfig().getFeedAds().searchPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "searchPage");
    }

    public void showDownloadPageFeedAd(Activity activity, ViewGroup viewGroup) {
        String adPit = getAdConfig().getFeedAds().downloadPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "downloadPage");
    }

    public void showHistoryFeedAd(Activity activity, ViewGroup viewGroup) {
        String adPit = getAdConfig().getFeedAds().historyPageId;
        loadOrShowFeedAd(activity, viewGroup, adPit, "historyPage");
    }

    /**
     * The checks run in this order: SDK initialized, ad rights, activity alive, container present,
     * splash id present. Every failed check calls onAdError(null, "", null) when a listener was
     * given and returns. This lets the caller move on without a splash.
     */
    public void loadOrShowSplashAd(Activity activity, ViewGroup container, EmptyMediationAdListener onSdkShowListener) {
        if (!initialized) {
            if (onSdkShowListener != null)
                onSdkShowListener.onAdError(null, "", null);
            return;
        }
        //若用户没有广告的权限，则直接跳过广告。
        if (!hasAdRights()) {
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, "", null);
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            AdLogger.error(TAG, "loadOrShowAdWithSplashScene activity is invalid");
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, "", null);
            }
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            AdLogger.error(TAG, "loadOrShowAdWithSplashScene activity is destroyed");
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, "", null);
            }
            return;
        }
        if (container == null) {
            AdLogger.error(TAG, "loadOrShowAdWithSplashScene container is null");
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, "", null);
            }
            return;
        }
        String adPit = getAdConfig().getSplashId();
        if (TextUtils.isEmpty(adPit)) {
            AdLogger.error(TAG, "loadOrShowAdWithSplashScene splashId is null");
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, "", null);
            }
            return;
        }
        AdLogger.error(TAG, "loadOrShowAdWithSplashScene splashId： " + adPit);
        // The listener is set before show so that callbacks raised during show reach it. Any
        // Throwable from the manager is reported through onAdError with the splash id as the key.
        try {
            SplashAdManager.getSplashAdManager().setListener(onSdkShowListener);
            SplashAdManager.getSplashAdManager().show(activity, container, adPit);
        } catch (Throwable throwable) {
            AdLogger.error(TAG, "loadOrShowAdWithSplashScene error: " + throwable.getMessage());
            if (onSdkShowListener != null) {
                onSdkShowListener.onAdError(null, adPit, null);
            }
        }
    }

    /**
     * Returns true when a home interstitial id exists and the request was handed on. canShowAd
     * inside loadAndShowInterstitialAd can still drop it for the interval, so true does not mean
     * an ad appeared.
     */
    public boolean loadOrShowHomeAd(Activity activity) {
        if (!hasAdRights()) {
            return false;
        }
        String adKey = getAdConfig().getInterstitialAds().homeId;
        AdLogger.info(TAG, "loadOrShowAdWithHomeScene " + adKey);
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "home_interstitial");
            AdLogger.error(TAG, "loadOrShowAdWithHomeScene home_interstitial: " + adKey);
            logAdPosId(adKey);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithHomeScene home_interstitial is null");
            return false;
        }
    }

    //我的页面
    public void loadOrShowMyPageAd(Activity activity) {
        // Same flow as the home ad without a return value: rights check, config id, then the
        // shared interstitial path under key "my_page_interstitial".
        if (!hasAdRights()) {
            return;
        }
        String adKey = getAdConfig().getInterstitialAds().myPageId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "my_page_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithMeScene my_page_interstitial is null");
        }
    }

    public void loadOrShowRankingsAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        String adKey = getAdConfig().getInterstitialAds().rankingsId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "rankings_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithRankScene rankings_interstitial is null");
        }
    }

    /**
     * 搜索
     */
    public void loadOrShowSearchAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        String adKey = getAdConfig().getInterstitialAds().searchId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "search_page_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithSearchScene launch_complete_interstitial is null");
        }
    }

    /**
     * 详情播放广告
     */
    public void loadOrShowPlaybackAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        // Unlike most other interstitial wrappers, this one sends the id straight to the shared
        // path without logAdPosId.
        String adKey = getAdConfig().getInterstitialAds().playbackId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "playback_page_interstitial");
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithPlayDetailScene playback_page_interstitial is null");
        }
    }

    /**
     * 播放的暂停广告
     */
    public void loadOrShowPlayPauseAd(Activity activity, boolean pauseAdWithLandScene) {
        // The landscape pause ad uses the separate play-pause manager and re-preloads itself on
        // close. The vertical one goes through loadAndShowInterstitialAd, which runs canShowAd
        // again under the same key.
        if (!hasAdRights()) {
            return;
        }
        try {
            String pauseAdId = getAdConfig().getInterstitialAds().playbackPauseVerticalId;
            String fromPage = "playback_pause_vertical_interstitial";
            if (pauseAdWithLandScene) {
                pauseAdId = getAdConfig().getInterstitialAds().playerPauseLandscapeId;
                fromPage = "player_pause_landscape_interstitial";
            }
            if (!TextUtils.isEmpty(pauseAdId)) {
                if (!canShowAd(fromPage, false))
                    return;
                // The landscape branch does not touch interstitialIdle or the main tab flag; only
                // the time stamp is recorded.
                if (pauseAdWithLandScene) {
                    InterstitialAdManager.getPlayPauseAdManager().setListener(new EmptyMediationAdListener() {
                        @Override
                        public void onAdClosed(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                            super.onAdClosed(mediationManager, adSource, isSkip);
                            // Preloading on close means the next landscape pause already has an ad
                            // ready in the play-pause manager.
                            getInstance().preloadPlayPauseAd(activity, true);
                        }
                    });
                    InterstitialAdManager.getPlayPauseAdManager().show(activity, pauseAdId);
                    if (!TextUtils.isEmpty(fromPage)) {
                        saveAdShowLastTime(fromPage);
                    }
                } else {
                    loadAndShowInterstitialAd(activity, pauseAdId, fromPage);
                    logAdPosId(pauseAdId);
                }
                AdLogger.info(TAG, "loadOrShowAdWithPlayPauseScene ");
            } else {
                AdLogger.error(TAG, "loadOrShowAdWithPlayPauseScene play_pause_interstitial is null");
            }
        } catch (Exception e) {
            // Any exception from config lookup or the managers ends here, so a failed pause ad
            // does not reach the player code that called this.
            e.printStackTrace();
        }
    }

    /**
     * 房内广告
     */
    public void loadOrShowRoomAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        // "room_interstitial" is not among the keys saveAllIntervals stores, so its interval is 0
        // and only ad rights and the config id decide.
        String adKey = getAdConfig().getInterstitialAds().roomId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "room_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithRoomScene room_interstitial is null");
        }
    }

    /**
     * 历史页广告
     */
    public void loadOrShowHistoryAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        String adKey = getAdConfig().getInterstitialAds().historyId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "history_page_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithHistoryScene history_page_interstitial is null");
        }
    }

    /**
     * 下载页广告
     */
    public boolean loadOrShowDownloadPageAd(Activity activity) {
        if (!hasAdRights()) {
            return false;
        }
        String adKey = getAdConfig().getInterstitialAds().downloadPageId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "download_page_interstitial");
            logAdPosId(adKey);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithDownloadPageScene download_page_interstitial is null");
            return false;
        }
    }

    /**
     * 应用回到前台时的广告
     */
    public void loadOrShowAppResumeAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        String adKey = getAdConfig().getInterstitialAds().appResumeId;
        if (!TextUtils.isEmpty(adKey)) {
            loadAndShowInterstitialAd(activity, adKey, "application_resume_interstitial");
            logAdPosId(adKey);
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithAppResumeScene application_resume_interstitial is null");
        }
    }


    /**
     * Reset at the start of each reward show and set by onRewardVerified. onAdClosed reads it to
     * decide whether closing without a reward finishes activities.
     */
    boolean rewardReceived = false;


    /**
     * 首页激励广告
     */
    public boolean loadOrShowIndexRewardAd(Activity activity) {
        // For "indexReward", closing the ad before a reward is verified finishes every activity
        // through ActivityStack.finishAll.
        if (!hasAdRights()) {
            return false;
        }
        String adId = getAdConfig().getRewardAds().indexRewardId;
        if (!TextUtils.isEmpty(adId)) {
            loadRewardAd(activity, adId, "indexReward");
            AdLogger.info(TAG, "loadOrShowAdWithHomeScene indexReward");
            logAdPosId(adId);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithHomeScene indexReward is null");
            return false;
        }
    }

    /**
     * 详情页的激励广告
     */
    private boolean preRewardShown = false;//激励广告是否已发放奖励

    /**
     * Closing the "preReward" ad without a verified reward finishes this activity and pops it from
     * ActivityStack. Until preRewardShown becomes true, canShowAd lets the ad be shown again
     * inside its interval.
     */
    public void loadOrShowPreRewardAd(Activity activity) {
        if (!hasAdRights()) {
            return;
        }
        String adId = getAdConfig().getRewardAds().preRewardId;
        if (!TextUtils.isEmpty(adId)) {
            loadRewardAd(activity, adId, "preReward");
            AdLogger.info(TAG, "loadOrShowAdWithPlayDetailScene preReward");
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithPlayDetailScene preReward is null");
        }
    }


    /**
     * This method has no ad-rights check: canShowAd runs with skipAdRight true, and
     * loadAndShowRewardAd repeats it the same way. Returns false when the interval blocks it, and
     * true once the toast is shown and the request handed on.
     */
    public boolean loadOrShowDownloadRewardAd(Activity activity) {
        String adId = getAdConfig().getRewardAds().preDownloadRewardId;
        if (!TextUtils.isEmpty(adId)) {
            if (!canShowAd("preDownloadReward", true))
                return false;
            ToastHelper.getInstance().show("需看完广告才能下载哦");
            loadRewardAd(activity, adId, "preDownloadReward");
            AdLogger.info(TAG, "loadOrShowAdWithDownloadScene preDownloadReward");
            logAdPosId(adId);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithDownloadScene preDownloadReward is null");
            return false;
        }
    }

    /**
     * Set by onRewardVerified for "preDownloadReward" and reset when that ad starts; while false,
     * canShowAd ignores the interval for this placement.
     */
    private boolean preDownloadRewardShown = false;//激励广告是否已发放奖励

    /**
     * 积分中心激励广告
     */
    public boolean loadOrShowPointsRewardAd(Activity activity, EmptyMediationAdListener rewardListener) {
        // No rights or interval check runs here because skipCanShow is true. The show time under
        // "pointsReward" is still recorded.
        String adId = getAdConfig().getRewardAds().pointsCenterId;
        AdLogger.info(TAG, "loadOrShowAdWithPointsCenterScene ad_pos_id：" + adId);
        AdLogger.info(TAG, "loadOrShowAdWithPointsCenterScene real ad_pos_id：" + AdIdHelper.getRealId(adId));
        if (!TextUtils.isEmpty(adId)) {
            // This ad's callbacks reach rewardListener as well as the manager's own listener,
            // which restores the idle state when the ad closes.
            loadAndShowRewardAd(activity, adId, "pointsReward", true, rewardListener);
            AdLogger.info(TAG, "loadOrShowAdWithDownloadScene pointsReward");
            logAdPosId(adId);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithDownloadScene pointsReward is null");
            return false;
        }
    }

    /**
     * 冷启动场景广告
     */
    public boolean loadOrShowColdLaunchAd(Activity activity) {
        // "launch_complete_interstitial" has no stored interval, so once ad rights pass, this
        // placement is limited only by the presence of its config id.
        if (!hasAdRights()) {
            return false;
        }
        String adId = getAdConfig().getInterstitialAds().coldLaunchId;
        if (!TextUtils.isEmpty(adId)) {
            loadAndShowInterstitialAd(activity, adId, "launch_complete_interstitial");
            AdLogger.error(TAG, "loadOrShowAdWithColdLauchScene launch_complete_interstitial:" + adId);
            logAdPosId(adId);
            return true;
        } else {
            AdLogger.error(TAG, "loadOrShowAdWithColdLauchScene launch_complete_interstitial is null");
            return false;
        }
    }

    /**
     * 插屏、激励广告是否空闲（未在展示中）
     */
    private boolean interstitialIdle = true;
    /**
     * Each flag goes false when its kind of ad starts and back to true in that listener's
     * onAdError or onAdClosed. releaseMainTab needs both flags true.
     */
    private boolean rewardAdIdle = true;

    /**
     * The listener is set before preload and show so that callbacks for this request reach it, and
     * it replaces the one from any earlier interstitial. Only onAdError and onAdClosed clear the
     * busy state and release the main tab; the other callbacks do nothing.
     */
    private void loadAndShowInterstitialAd(Activity activity, String scenePosId, String fromPage) {
        if (!canShowAd(fromPage, false))
            return;

        interstitialIdle = false;
        hideMainTab(activity);

        InterstitialAdManager.getInterstitialAdManager().setListener(new MediationAdListener() {
            @Override
            public void onAdRequest(String adKey, AdsResourceEnum adSource) {

            }

            @Override
            public void onAdLoaded(MediationBaseManager mediationManager, AdsResourceEnum adSource) {

            }

            @Override
            public void onRewardVerified(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isVerity) {

            }

            @Override
            public void onAdCompleted(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {

            }

            @Override
            public void onAdClicked(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {

            }

            @Override
            public void onAdError(CSJAdError adError, String adKey, AdsResourceEnum adSource) {
                interstitialIdle = true;
                releaseMainTab(activity);
            }

            @Override
            public void onAdFailed(CSJAdError adError, String adKey, AdsResourceEnum adSource, boolean skipPlay) {

            }

            @Override
            public void onAdShown(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {

            }

            @Override
            public void onAdClosed(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                interstitialIdle = true;
                releaseMainTab(activity);
            }

            @Override
            public void onAdSkipped(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {

            }
        });
        // Preloading the same id right before show means show can use an ad loaded by this call
        // even when nothing was preloaded earlier.
        InterstitialAdManager.getInterstitialAdManager().preload(activity, scenePosId);
        InterstitialAdManager.getInterstitialAdManager().show(activity, scenePosId);
        AdLogger.info(TAG, "loadAndShowIntersititialAd " + fromPage);
        // The time is stamped after show is requested, so the next canShowAd for this key counts
        // from this moment whether or not the ad displays.
        if (!TextUtils.isEmpty(fromPage)) {
            saveAdShowLastTime(fromPage);
        }
    }

    /**
     * The default reward path: canShowAd applies and only the manager's own listener receives
     * callbacks.
     */
    private void loadRewardAd(Activity activity, String scenePosId, String fromPage) {
        loadAndShowRewardAd(activity, scenePosId, fromPage, false, null);
    }

    /**
     * 加载和展示激励广告
     */
    private void loadAndShowRewardAd(Activity activity, String scenePosId, String fromPage, boolean skipCanShow,
                                     MediationAdListener callerListener) {
        // skipCanShow bypasses canShowAd completely, including the rights check. Otherwise the
        // rights check is skipped only for "preDownloadReward".
        if (!skipCanShow && !canShowAd(fromPage, TextUtils.equals(fromPage, "preDownloadReward")))
            return;
        // Reset before show so that a reward verified for an earlier ad cannot count for this one.
        rewardReceived = false;
        rewardAdIdle = false;
        if (TextUtils.equals(fromPage, "preReward")) {
            preRewardShown = false;
        }
        if (TextUtils.equals(fromPage, "preDownloadReward")) {
            preDownloadRewardShown = false;
        }
        hideMainTab(activity);
        // The listener captures activity and fromPage, so the close handling applies to the
        // placement and screen of this particular request.
        MediationAdListener ownListener = new MediationAdListener() {
            @Override
            public void onAdRequest(String adKey, AdsResourceEnum adSource) {
                EngineerLog.d(TAG, "激励广告 onAdLoadSuccess");
            }

            @Override
            public void onAdLoaded(MediationBaseManager mediationManager, AdsResourceEnum adSource) {
                EngineerLog.d(TAG, "激励广告 onAdRenderSuccess");
            }

            @Override
            public void onRewardVerified(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isVerity) {
                rewardReceived = true;
                if (TextUtils.equals(fromPage, "preReward")) {
                    preRewardShown = true;
                }
                if (TextUtils.equals(fromPage, "preDownloadReward")) {
                    preDownloadRewardShown = true;
                }
            }

            @Override
            public void onAdCompleted(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "激励广告 onAdPlayEnd");
            }

            @Override
            public void onAdClicked(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "激励广告 onAdPlayStart");
            }

            @Override
            public void onAdError(CSJAdError adError, String adKey, AdsResourceEnum adSource) {
                rewardAdIdle = true;
                releaseMainTab(activity);
                EngineerLog.d(TAG, "激励广告 onAdLoadError");
            }

            @Override
            public void onAdFailed(CSJAdError adError, String adKey, AdsResourceEnum adSource, boolean skipPlay) {
                EngineerLog.d(TAG, "激励广告 onAdPlayError");
            }

            @Override
            public void onAdShown(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean complete) {
                EngineerLog.d(TAG, "激励广告 onAdShowSuccess");
            }

            @Override
            public void onAdClosed(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                EngineerLog.d(TAG, "激励广告 onAdClosed isReceiveReward=" + rewardReceived);
                rewardAdIdle = true;
                releaseMainTab(activity);
                // These two placements act on a close without a reward; the rest only release the
                // main tab.
                if (!rewardReceived) {
                    if (TextUtils.equals(fromPage, "indexReward")) {
                        ActivityStack.finishAll();
                    } else if (TextUtils.equals(fromPage, "preReward")) {
                        activity.finish();
                        ActivityStack.pop(activity);
                    }
                }

            }

            @Override
            public void onAdSkipped(MediationBaseManager mediationManager, AdsResourceEnum adSource, boolean isSkip) {
                EngineerLog.d(TAG, "激励广告 onAdClicked");
            }
        };
        // When a caller listener is given, ListenerPair calls ownListener first. The idle flags
        // and reward state are therefore already updated when the caller's callback runs.
        RewardAdManager.getRewardAdManager().setListener(
                callerListener == null ? ownListener : new ListenerPair(ownListener, callerListener));
        RewardAdManager.getRewardAdManager().show(activity, scenePosId);
        if (!TextUtils.isEmpty(fromPage)) {
            saveAdShowLastTime(fromPage);
        }
    }

    /**
     * 广告全部空闲时恢复主页
     */
    private void releaseMainTab(Activity activity) {
        // The flag is cleared only when the activity is a MainTabActivity and both kinds are idle.
        // Example: if a reward ad closes while an interstitial is still open, interstitialIdle is
        // false and the flag stays set.
        if (activity instanceof MainTabActivity && interstitialIdle && rewardAdIdle) {
            ((MainTabActivity) activity).setAdShowing(false);
        }
    }

    /**
     * Sets the flag with no counting, so one releaseMainTab with both flags idle undoes any number
     * of hideMainTab calls.
     */
    private void hideMainTab(Activity activity) {
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setAdShowing(true);
        }
    }

    /**
     * 预加载广告
     *
     * @param activity
     * @param scenePosId
     * @param fromPage
     */
    private void preloadAdWithScene(Activity activity, String scenePosId, String fromPage) {
        // Non-landscape interstitials are preloaded on the general interstitial manager, the same
        // one loadAndShowInterstitialAd shows from.
        preloadInterstitialScene(activity, scenePosId, fromPage, false);
    }

    /**
     * 预加载播放暂停广告
     */
    public void preloadPlayPauseAd(Activity activity, boolean playPauseAdWithLandScene) {
        // Landscape preloads go to the play-pause manager that shows landscape pause ads; vertical
        // preloads go to the general manager that loadAndShowInterstitialAd uses.
        if (playPauseAdWithLandScene) {
            String adKey = getAdConfig().getInterstitialAds().playerPauseLandscapeId;
            preloadInterstitialScene(activity, adKey, "playPauseLandAd", true);
        } else {
            String adKey = getAdConfig().getInterstitialAds().playbackPauseVerticalId;
            preloadAdWithScene(activity, adKey, "playPauseVerticalAd");
        }
    }

    /**
     * 预加载下载激励广告
     */
    public void preloadDownloadRewardAd(Activity activity) {
        // The "downloadReward" label appears only in log text; it is not a canShowAd key.
        String sceneAdId = getAdConfig().getRewardAds().preDownloadRewardId;
        String fromPage = "downloadReward";
        preloadRewardScene(activity, sceneAdId, fromPage);
    }

    public void preloadPointsRewardAd(Activity activity) {
        String sceneAdId = getAdConfig().getRewardAds().pointsCenterId;
        String fromPage = "pointsReward";
        preloadRewardScene(activity, sceneAdId, fromPage);
    }

    /**
     * 插屏广告预加载，isLand为true时使用播放暂停广告管理器
     */
    private void preloadInterstitialScene(Activity activity, String sceneAdId, String fromPage, boolean isLand) {
        // fromPage becomes a log label, so "myPage" becomes "preloadAdWithmyPageScene". An empty
        // id is logged and nothing is preloaded.
        fromPage = "preloadAdWith" + fromPage + "Scene";
        AdLogger.error(TAG, fromPage + "Scene sceneAdId: " + sceneAdId);
        if (!TextUtils.isEmpty(sceneAdId)) {
            if (isLand)
                InterstitialAdManager.getPlayPauseAdManager().preload(activity, sceneAdId);
            else
                InterstitialAdManager.getInterstitialAdManager().preload(activity, sceneAdId);
            AdLogger.error(TAG, fromPage + " do preload");
        } else {
            AdLogger.error(TAG, fromPage + " Scene sceneAdId is null");
        }
    }

    /**
     * 激励广告预加载
     */
    private void preloadRewardScene(Activity activity, String sceneAdId, String fromPage) {
        // Same as the interstitial preload, but always on the reward manager; an empty id only
        // logs.
        fromPage = "preloadAdWith" + fromPage + "Scene";
        AdLogger.error(TAG, fromPage + "Scene sceneAdId: " + sceneAdId);
        if (!TextUtils.isEmpty(sceneAdId)) {
            RewardAdManager.getRewardAdManager().preload(activity, sceneAdId);
            AdLogger.error(TAG, fromPage + " do preload");
        } else {
            AdLogger.error(TAG, fromPage + " Scene sceneAdId is null");
        }
    }

    /**
     * 释放插屏广告
     */
    public void releaseAllAds() {
        // Releases all three interstitial managers, including the main one that this class does
        // not otherwise use.
        InterstitialAdManager.getMainAdManager().release();
        InterstitialAdManager.getPlayPauseAdManager().release();
        InterstitialAdManager.getInterstitialAdManager().release();
    }

    /**
     * 释放激励广告
     */
    public void releaseRewardAds() {
        RewardAdManager.getRewardAdManager().release();
    }

    /**
     * 释放开屏广告
     */
    public void releaseSplashAds() {
        SplashAdManager.getSplashAdManager().release();
    }

    /**
     * 预加载各场景广告
     */
    public void preloadAllScenes(Activity activity) {
        //加载-冷启动广告--下次进入有广告， 当前不展示
        String coldLaunchAdId = getAdConfig().getInterstitialAds().coldLaunchId;
        // The cold-launch id is preloaded on the general manager so that a later
        // loadOrShowColdLaunchAd can show it.
        if (!TextUtils.isEmpty(coldLaunchAdId)) {
            InterstitialAdManager.getInterstitialAdManager().preload(activity, coldLaunchAdId);
            AdLogger.error(TAG, "preloadOrShowAdWithSplashScene launch_complete_interstitial");
        } else {
            AdLogger.error(TAG, "preloadOrShowAdWithSplashScene launch_complete_interstitial is null");
        }

        //加载-应用返回前台--下次进入有广告， 当前不展示
        String appResumeId = getAdConfig().getInterstitialAds().appResumeId;
        // Each call below only preloads; nothing is shown and no time is stamped, so intervals are
        // unaffected.
        preloadAdWithScene(activity, appResumeId, "appResume");

        //加载-下载页面--下次进入有广告， 当前不展示
        String downloadPageId = getAdConfig().getInterstitialAds().downloadPageId;
        preloadAdWithScene(activity, downloadPageId, "downloadPage");


        //加载-排行页--下次进入有广告， 当前不展示
        String rankingsId = getAdConfig().getInterstitialAds().rankingsId;
        preloadAdWithScene(activity, rankingsId, "rankingsPage");


        //加载-我的页面--下次进入有广告， 当前不展示
        String myPageId = getAdConfig().getInterstitialAds().myPageId;
        preloadAdWithScene(activity, myPageId, "myPage");

        //加载-应用切换到前台播放广告--下次进入有广告， 当前不展示
        preloadAdWithScene(activity, appResumeId, "applicationResume");

    }

    /**
     * Passes each callback to the manager's own listener, then to the caller's.
     */
    private static class ListenerPair implements MediationAdListener {
        /**
         * first is the manager's own listener and second is the caller's; every callback goes to
         * first, then second.
         */
        private final MediationAdListener first;
        private final MediationAdListener second;

        /**
         * Neither field is checked for null; loadAndShowRewardAd builds a pair only when
         * callerListener is non-null.
         */
        ListenerPair(MediationAdListener first, MediationAdListener second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void onAdRequest(String adKey, AdsResourceEnum adSource) {
            first.onAdRequest(adKey, adSource);
            second.onAdRequest(adKey, adSource);
        }

        @Override
        public void onAdError(CSJAdError adError, String adKey, AdsResourceEnum adSource) {
            // The idle flag and main tab are released before the caller's onAdError runs.
            first.onAdError(adError, adKey, adSource);
            second.onAdError(adError, adKey, adSource);
        }

        @Override
        public void onAdLoaded(MediationBaseManager manager, AdsResourceEnum adSource) {
            first.onAdLoaded(manager, adSource);
            second.onAdLoaded(manager, adSource);
        }

        @Override
        public void onAdShown(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            first.onAdShown(manager, adSource, express);
            second.onAdShown(manager, adSource, express);
        }

        @Override
        public void onAdClicked(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            first.onAdClicked(manager, adSource, express);
            second.onAdClicked(manager, adSource, express);
        }

        @Override
        public void onAdFailed(CSJAdError adError, String adKey, AdsResourceEnum adSource, boolean checkInternet) {
            first.onAdFailed(adError, adKey, adSource, checkInternet);
            second.onAdFailed(adError, adKey, adSource, checkInternet);
        }

        @Override
        public void onAdClosed(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            // The manager's onAdClosed restores the idle flags and may finish activities before
            // the caller's onAdClosed runs.
            first.onAdClosed(manager, adSource, express);
            second.onAdClosed(manager, adSource, express);
        }

        @Override
        public void onRewardVerified(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            // rewardReceived and the placement's shown flag are set before the caller hears about
            // the reward.
            first.onRewardVerified(manager, adSource, express);
            second.onRewardVerified(manager, adSource, express);
        }

        @Override
        public void onAdSkipped(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            first.onAdSkipped(manager, adSource, express);
            second.onAdSkipped(manager, adSource, express);
        }

        @Override
        public void onAdCompleted(MediationBaseManager manager, AdsResourceEnum adSource, boolean express) {
            first.onAdCompleted(manager, adSource, express);
            second.onAdCompleted(manager, adSource, express);
        }
    }

    private boolean isAdsDisabled() {
        return false;
    }
}
