/*
 * Holds one group of ad items; the list is null until it is set.
 */
package admodel

import com.galvivo.adv.model.AdvItemModel

/**
 * 一组广告。
 */
class AdGroup {
    var ads: List<AdvItemModel>? = null
}
