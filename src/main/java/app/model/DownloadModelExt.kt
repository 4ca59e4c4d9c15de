/*
 * Adds four mutable fields to AdInfo; all start null except cleanState, which starts at 0.
 */
package app.model

import app.api.AdInfo

/**
 * 广告下载信息的扩展：文件名、标签、待校验包名与清理状态。
 */
open class DownloadModelExt : AdInfo() {
    var fileName: String? = null
    var tag: String? = null
    var checkPackage: String? = null
    var cleanState: Int = 0
}
