/*
 * Reads the list of ad groups cached under the given key and links each ad back to its group
 * before returning the list; a null result from the cache is passed through as null.
 */
package ad.display

import admodel.AdGroup
import config.CacheManager
import com.galvivo.adv.model.AdvItemModel

/**
 * 广告数据加载器
 */
object AdLoader {
    @JvmStatic
    fun loadAds(key: String): List<AdGroup>? {
        val adGroups: List<AdGroup>? = CacheManager.getInstance().get(key, AdGroup::class.java, null)
        if (adGroups != null) {
            for (group in adGroups) {
                val ads: Iterable<AdvItemModel>? = group.ads
                if (ads != null) {
                    for (ad in ads) {
                        // Each ad is given a reference to its group; groups whose ads are null are
                        // skipped.
                        ad.parentData = group
                    }
                }
            }
        }
        return adGroups
    }
}
