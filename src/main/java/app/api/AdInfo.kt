package app.api

import download.DownloadItem

/**
 * 广告的下载信息。
 */
open class AdInfo : DownloadItem()
