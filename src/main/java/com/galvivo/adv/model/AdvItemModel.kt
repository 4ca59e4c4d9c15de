/*
 * Holds one ad's source, type and URL. The transient parentData links it back to its AdGroup.
 */
package com.galvivo.adv.model

import admodel.AdGroup

/**
 * 一条广告：来源、类型（0 网页，1 下载）与地址。
 */
class AdvItemModel {
    var adSource: Int = 0
    var adType: Int = 0
    var adUrl: String? = null

    @Transient
    var parentData: AdGroup? = null
}
