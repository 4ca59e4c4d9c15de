/*
 * Lets each ad source build a plain, native or banner view for an ad item inside a placement
 * layout and show the ad there. getAdSource tells which source an adapter serves.
 */
package adsource;

import android.view.View;
import android.view.ViewGroup;

import com.galvivo.adv.model.AdvItemModel;

/**
 * Makes and shows the ad views of one ad source.
 */
public interface AdSourceAdapter {
    int getAdSource();

    View createAdView(AdvItemModel itemModel, ViewGroup placeLayout);

    View createNativeAdView(AdvItemModel itemModel, ViewGroup placeLayout);

    View createBannerAdView(AdvItemModel itemModel, ViewGroup placeLayout);

    void showAd(AdvItemModel itemModel, ViewGroup placeLayout);
}
