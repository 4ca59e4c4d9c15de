/*
 * Declares the read-only download settings a caller supplies. It also gives a default whose values
 * are mutable vars that callers or subclasses can change, and an empty callback marker type with
 * its empty implementation.
 */
package download

/**
 * 下载控制项：是否允许下载、链接方式与下载方式。
 */
interface DownloadExtra {
    val isDownloadEnabled: Boolean
    val linkMode: Int
    val isAhPlanEnabled: Boolean
    val downloadMode: Int
}

/**
 * 默认控制项：允许下载，其余取默认值。
 */
open class EmptyDownloadExtra : DownloadExtra {
    override var isDownloadEnabled = true
    override var linkMode = 0
    override var isAhPlanEnabled = false
    override var downloadMode = 0
}

/**
 * 下载事件配置。
 */
interface DownloadProgressCallback

class EmptyDownloadProgressCallback : DownloadProgressCallback
