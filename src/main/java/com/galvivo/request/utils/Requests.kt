/*
 * Holds one lazily built OkHttp client shared by all requests. Its first interceptor adds the
 * common query parameters and the session token to every request, and a logging interceptor runs
 * after it. request resolves a path against the server address and queues the call. EventReporter
 * and AdRequestHelper build on this with an event post and an ad readiness flag.
 */
package com.galvivo.request.utils

import android.text.TextUtils
import network.interceptor.HttpLogger
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import store.AdSettingStore
import token.TokenManager
import java.util.concurrent.TimeUnit

/**
 * 网络库：一个 OkHttp 客户端，所有请求带上公共参数与会话令牌，发往设置中的服务器地址。
 */
object NetworkInitializer {
    @Volatile
    var client: OkHttpClient? = null
        private set

    /**
     * Synchronized and returns early once built, so threads racing here still make only one
     * client.
     */
    @Synchronized
    fun init() {
        if (client != null) return
        client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                // The provider is called for every request, so parameters it returns later apply
                // to later calls. Without a provider, no parameters are added.
                CommonParamsHolder.provider?.invoke()?.forEach { (key, value) -> url.addQueryParameter(key, value) }
                val request = chain.request().newBuilder().url(url.build())
                // The header is added only when a token exists.
                TokenManager.getInstance().token?.let { request.header("token", it) }
                chain.proceed(request.build())
            }
            .addInterceptor(HttpLogger())
            .build()
    }

    /** GET when json is null, else POST of json; the answer goes to callback on OkHttp's thread. */
    @JvmStatic
    fun request(path: String, json: String?, callback: Callback) {
        // Cheap after the first call, so callers need not call init themselves.
        init()
        val request = Request.Builder().url(net.UrlUtil.resolve(path))
        if (json != null) request.post(json.toRequestBody("application/json".toMediaType()))
        client!!.newCall(request.build()).enqueue(callback)
    }
}

/**
 * 公共请求参数的来源。
 */
object CommonParamsHolder {
    var provider: (() -> Map<String, String>)? = null
}

/**
 * 向服务器上报事件。
 */
object EventReporter {
    fun report(event: String) {
        // Sends {"event": name} as a POST to the event path and ignores the answer.
        NetworkInitializer.request("event", com.google.gson.Gson().toJson(mapOf("event" to event)), IgnoreAnswer)
    }

    private object IgnoreAnswer : Callback {
        override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
        /**
         * Closing the body releases the connection even though the answer is unused.
         */
        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) = response.close()
    }
}

/**
 * 广告请求准备：记录广告配置是否已经就绪。
 */
object AdRequestHelper {
    @Volatile
    var isReady = false
        private set

    fun init() {
        // Only this call updates the flag, so a setting saved later shows only after init runs
        // again.
        isReady = !TextUtils.isEmpty(AdSettingStore.getInstance().get("config.ad.setting"))
    }
}
