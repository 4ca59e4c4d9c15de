/*
 * Declares the events an ad can report: request, error, load, show, click, failure, close, reward,
 * skip and completion. Each event is tagged with an AdsResourceEnum value. The request, error and
 * failure events identify the ad by a cached key string, while the others pass a
 * MediationBaseManager.
 */
package app.ads.callback;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.huijin.ads.enity.AdsResourceEnum;

public interface MediationAdListener {

    void onAdRequest(String cachedKey, AdsResourceEnum adResourceEnum);

    void onAdError(CSJAdError adError, String cachedKey, AdsResourceEnum adResourceEnum);

    void onAdLoaded(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum);

    void onAdShown(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);

    void onAdClicked(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);

    /**
     * Unlike onAdError, this also receives a checkInternet flag along with the error and cached
     * key.
     */
    void onAdFailed(CSJAdError adError, String cachedKey, AdsResourceEnum adResourceEnum, boolean checkInternet);

    void onAdClosed(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);

    void onRewardVerified(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);

    void onAdSkipped(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);

    void onAdCompleted(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress);
}
