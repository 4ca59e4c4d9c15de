/*
 * Collects download options in a string-keyed map through chained setters, and start reads some of
 * them to call the download engine for the URL, returning the id the engine gives back. Setters
 * may come in any order and the last value for a key wins. Nothing reaches the engine until start,
 * and the map is not cleared, so a second start reuses the same options.
 */
package app.task

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.disk.DiskSpaceHandler
import com.ss.android.socialbase.downloader.c.vv
import com.ss.android.socialbase.downloader.downloader.h
import com.ss.android.socialbase.downloader.h.u
import org.json.JSONObject

/**
 * 组装一次 APK 下载的参数，并交给下载引擎开始下载。
 */
class AppTaskBuilder(private val context: Context, private val url: String) {
    /**
     * Values are stored untyped and start casts them back, so each key must be written only by its
     * own setter to keep the type start expects.
     */
    private val options = HashMap<String, Any?>()

    /**
     * apply returns this builder, which lets setter calls chain; a null value is stored as it is
     * and read back as null.
     */
    private fun put(key: String, value: Any?): AppTaskBuilder = apply { options[key] = value }

    fun setName(name: String?) = put("name", name)
    fun setIconUrl(iconUrl: String?) = put("iconUrl", iconUrl)
    fun setExtra(extra: String?) = put("extra", extra)
    fun setHeaders(headers: List<u>?) = put("headers", headers)
    fun setShowNotification(show: Boolean) = put("showNotification", show)
    fun setOnlyWifi(onlyWifi: Boolean) = put("onlyWifi", onlyWifi)
    fun setAutoInstall(autoInstall: Boolean) = put("autoInstall", autoInstall)
    fun setSavePath(savePath: String?) = put("savePath", savePath)
    fun setLandingPage(landingPage: String?) = put("landingPage", landingPage)
    fun setSource(source: Int) = put("source", source)
    fun setMultiWindow(multiWindow: Boolean) = put("multiWindow", multiWindow)
    fun setHeadList(headList: List<String>?) = put("headList", headList)
    fun setListener(listener: vv?) = put("listener", listener)
    fun setNeedIndependentProcess(independent: Boolean) = put("independentProcess", independent)
    fun setExecutorType(executorType: Int) = put("executorType", executorType)
    fun setClickPauseEnabled(enabled: Boolean) = put("clickPause", enabled)
    fun setPackageName(packageName: String?) = put("packageName", packageName)
    fun setMaxProgressCount(count: Int) = put("maxProgressCount", count)
    fun setMinProgressInterval(interval: Int) = put("minProgressInterval", interval)
    fun setExtraJson(extraJson: JSONObject?) = put("extraJson", extraJson)
    fun setShowToast(show: Boolean) = put("showToast", show)
    fun setAutoResumeEnabled(enabled: Boolean) = put("autoResume", enabled)
    fun setRetryCount(count: Int) = put("retryCount", count)
    fun setBackupUrlRetryCount(count: Int) = put("backupUrlRetryCount", count)
    fun setNeedHeadConnection(need: Boolean) = put("headConnection", need)
    fun setNeedHttpsToHttpRetry(need: Boolean) = put("httpsToHttpRetry", need)
    fun setNeedChunkDowngradeRetry(need: Boolean) = put("chunkDowngradeRetry", need)
    fun setNeedRetryDelay(need: Boolean) = put("retryDelay", need)
    fun setRetryDelayTimeArray(delays: String?) = put("retryDelayTimeArray", delays)
    fun setNeedReuseRunnable(need: Boolean) = put("reuseRunnable", need)
    fun setSpeedLimit(speedLimitKb: Int) = put("speedLimit", speedLimitKb)
    fun setTaskKey(taskKey: String?) = put("taskKey", taskKey)
    fun setTargetPackage(targetPackage: String?) = put("targetPackage", targetPackage)
    fun setMimeType(mimeType: String?) = put("mimeType", mimeType)
    fun setDiskSpaceHandler(handler: DiskSpaceHandler?) = put("diskSpaceHandler", handler)
    fun setCheckPackage(checkPackage: String?) = put("checkPackage", checkPackage)

    /**
     * 开始下载并返回下载 id；文件名缺省时取 URL 的最后一段。
     */
    @Suppress("UNCHECKED_CAST")
    fun start(): Int {
        // savePath and listener are cast to non-null types, so start throws if either was never
        // set or was set to null. retryCount and speedLimit fall back to 0, and onlyWifi is true
        // only when it was set to true. An empty or missing name becomes the URL's last path
        // segment without the query, so a path ending in /apk/game.apk gives game.apk; a URL with
        // no path gives a null name.
        val name = options["name"] as String?
        return h.hc(context).start(
            url, options["savePath"] as String,
            if (TextUtils.isEmpty(name)) Uri.parse(url).lastPathSegment else name,
            options["headers"] as List<u>?, options["listener"] as vv,
            options["onlyWifi"] == true, options["retryCount"] as Int? ?: 0,
            options["speedLimit"] as Int? ?: 0, options["extra"] as String?,
            options["extraJson"] as JSONObject?
        )
    }
}
