/*
 * Routes ad requests to per-source adapters: callers register adapters with addAdapter, then each
 * create or show call is forwarded to the first registered adapter whose adSource equals the
 * item's adSource. When none matches, the create methods return null and showAd does nothing. The
 * shared instance holds one registry.
 */
package com.galvivo.adv

import android.view.View
import android.view.ViewGroup
import com.galvivo.adv.model.AdvItemModel
import adsource.AdSourceAdapter

class ThirdAdvAdapter:AdSourceAdapter {


    /**
     * The search runs in insertion order, so if two registered adapters report the same source,
     * the one added first always wins.
     */
    private val adapters by lazy {  ArrayList<AdSourceAdapter>()}
    /**
     * Hands in the adapter of one ad source.
     */
    fun addAdapter(adapter: AdSourceAdapter) {
        adapters.add(adapter)
    }

    override fun getAdSource(): Int {
       return 0
    }

    override fun createAdView(itemModel: AdvItemModel, placeLayout: ViewGroup): View? {
        return adapters.firstOrNull{
            it.adSource == itemModel.adSource
        }?.createAdView(itemModel, placeLayout)

    }

    override fun createNativeAdView(itemModel: AdvItemModel, placeLayout: ViewGroup): View? {
        return adapters.firstOrNull{
            it.adSource == itemModel.adSource
        }?.createNativeAdView(itemModel, placeLayout)
    }

    override fun createBannerAdView(itemModel: AdvItemModel, placeLayout: ViewGroup): View? {
        return adapters.firstOrNull{
            it.adSource == itemModel.adSource
        }?.createBannerAdView(itemModel, placeLayout)
    }

    override fun showAd(itemModel: AdvItemModel, placeLayout: ViewGroup) {
        adapters.firstOrNull{
            it.adSource == itemModel.adSource
        }?.showAd(itemModel, placeLayout)

    }

    companion object{
        val instance by lazy  { ThirdAdvAdapter() }
    }

}
