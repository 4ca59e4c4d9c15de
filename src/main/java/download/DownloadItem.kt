/*
 * Describes one ad download as mutable properties, each nullable or with a default, so callers
 * fill in only what applies. An item can also point to an owner item. key returns the download URL
 * as the lookup value, so it is null whenever downloadUrl is.
 */
package download

import org.json.JSONObject

/**
 * 广告下载模型：下载地址、包名，以及下载、通知和安装选项。
 */
open class DownloadItem {
    var id: Long = 0
    var extraId: Long = 0
    var modelId: Long = 0
    var owner: DownloadItem? = null
    var downloadUrl: String? = null
    var packageName: String? = null
    var name: String? = null
    var iconUrl: String? = null
    var filePath: String? = null
    var mimeType: String? = null
    var logExtra: String? = null
    var headers: Map<String, String>? = null
    var jumpUrl: String? = null
    var landingPage: String? = null
    var toastFlag: Int = 0
    var modelType: Int = 0
    var maxSpeed: Int = 0
    var source: Int = 0
    var executorType: Int = 0
    var headList: List<String>? = null
    var taskKey: String? = null
    var targetPackage: String? = null
    var downloadSettings: JSONObject? = null
    var isSpeedLimited: Boolean = false
    /**
     * By default, notification and auto-install are on and Wi-Fi-only and multi-window are off, so
     * a caller sets only the exceptions.
     */
    var isShowNotification: Boolean = true
    var isOnlyWifi: Boolean = false
    var isAutoInstall: Boolean = true
    var isMultiWindow: Boolean = false
    var isIndependentProcess: Boolean = false
    var isClickPauseEnabled: Boolean = false

    /** Tasks and records are found by the download URL. */
    val key: String?
        get() = downloadUrl
}
