/*
 * Supplies a do-nothing body for every MediationAdListener callback. A caller can pass it wherever
 * a listener is required and ignore all events, or subclass it and override only the callbacks it
 * needs.
 */
package app.ads.callback;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.huijin.ads.enity.AdsResourceEnum;

/**
 * Each body is empty, so any method added to MediationAdListener needs a matching override here;
 * otherwise this non-abstract class stops compiling.
 */
public class EmptyMediationAdListener implements MediationAdListener {

    @Override
    public void onAdRequest(String cachedKey, AdsResourceEnum adResourceEnum) {

    }

    @Override
    public void onAdError(CSJAdError adError, String cachedKey, AdsResourceEnum adResourceEnum) {

    }

    @Override
    public void onAdLoaded(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum) {

    }

    @Override
    public void onAdShown(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }

    @Override
    public void onAdClicked(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }

    /**
     * The checkInternet flag is received and dropped, so a subclass that needs it must override
     * this method.
     */
    @Override
    public void onAdFailed(CSJAdError adError, String cachedKey, AdsResourceEnum adResourceEnum, boolean checkInternet) {

    }

    @Override
    public void onAdClosed(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }

    @Override
    public void onRewardVerified(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }

    @Override
    public void onAdSkipped(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }

    @Override
    public void onAdCompleted(MediationBaseManager baseAdManager, AdsResourceEnum adResourceEnum, boolean isExpress) {

    }
}
