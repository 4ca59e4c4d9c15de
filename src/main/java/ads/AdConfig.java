/*
 * Maps the JSON ad settings kept in AdSettingStore onto an AdConfig with Gson, grouping ids and
 * intervals into reward, interstitial and feed placements. Every getDefault call reads the store
 * and parses it again, so nothing is cached and a changed setting shows on the next call. The
 * getters return the live nested objects, so a change made through one of them changes that
 * AdConfig.
 */
package ads;

import android.text.TextUtils;

import com.google.gson.Gson;

import store.AdSettingStore;

/**
 * The ad ids and show intervals (in seconds) of each placement, read from the ad settings the
 * splash stores under "config.ad.setting".
 */
public class AdConfig {
    /**
     * Ids and intervals are both plain strings, so callers parse intervals themselves. A key
     * missing from the JSON leaves its field null.
     */
    public static class RewardAds {
        public String indexRewardId;
        public String indexRewardInterval;
        public String preRewardId;
        public String preRewardInterval;
        public String preDownloadRewardId;
        public String preDownloadRewardInterval;
        public String pointsCenterId;
        public String pointsRewardInterval;
    }

    /**
     * roomId and coldLaunchId have no interval field of their own.
     */
    public static class InterstitialAds {
        public String homeId;
        public String homeInterval;
        public String rankingsId;
        public String rankingsInterval;
        public String myPageId;
        public String myPageInterval;
        public String searchId;
        public String searchInterval;
        public String playbackId;
        public String playbackInterval;
        public String playbackPauseVerticalId;
        public String playbackPauseVerticalInterval;
        public String downloadPageId;
        public String downloadPageInterval;
        public String playerPauseLandscapeId;
        public String playerPauseLandscapeInterval;
        public String appResumeId;
        public String appResumeInterval;
        public String historyId;
        public String historyInterval;
        public String roomId;
        public String coldLaunchId;
    }

    /**
     * Feed placements carry ids only, with no intervals.
     */
    public static class FeedAds {
        public String myPageId;
        public String playPageId;
        public String searchResultPageId;
        public String searchPageId;
        public String downloadPageId;
        public String historyPageId;
    }

    private String appId;
    private String splashId;
    private RewardAds rewardAds = new RewardAds();
    private InterstitialAds interstitialAds = new InterstitialAds();
    private FeedAds feedAds = new FeedAds();

    /** An empty config when no ad settings are stored. */
    public static AdConfig getDefault() {
        String json = AdSettingStore.getInstance().get("config.ad.setting");
        // TextUtils.isEmpty covers both a null and an empty stored value. Gson returns null for
        // the JSON literal null, and the next line turns that into an empty config too. Malformed
        // JSON makes fromJson throw, and that exception is not caught here.
        AdConfig config = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AdConfig.class);
        return config == null ? new AdConfig() : config;
    }

    public String getAppId() {
        return appId;
    }

    public String getSplashId() {
        return splashId;
    }

    public RewardAds getRewardAds() {
        return rewardAds;
    }

    public InterstitialAds getInterstitialAds() {
        return interstitialAds;
    }

    public FeedAds getFeedAds() {
        return feedAds;
    }
}
