/*
 * Sends gateway requests as HTTPS POSTs over OkHttp and turns the replies into GatewayRespondInfo
 * through an ITask. The companion keeps one transmitter per ProtocolType, and each holds its own
 * client. request() works in three stages. First it tags the request and may add an encryption
 * header. Tasker.just then builds the URL, headers and body. Finally hookMap enqueues the call,
 * and the OkHttp callback completes the await with success or error.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.compat.RemoteCompatUtil
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.HttpRequestException
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_libs_ksc.interceptor.KSInterceptor
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogInterceptor
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogLevel
import com.dc.angry.plugin_libs_ksc.interceptor.KSRequestTag
import com.dc.angry.utils.log.Agl
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class OkHttpClientTransmitter constructor(connectTimeout: Int, requestTimeout: Int) : IOkHttpClientTransmitter {
    companion object {
        /**
         * The cache is keyed only by protocol, so the timeouts passed on the first call for a
         * protocol fix that client; later calls get the cached instance whatever timeouts they
         * pass.
         */
        private val transmitters = HashMap<ProtocolType, OkHttpClientTransmitter>()
        fun getOkHttpClientTransmitter(
            protocol: ProtocolType,
            connectTimeout: Int,
            requestTimeout: Int
        ): OkHttpClientTransmitter {
            return transmitters[protocol] ?: OkHttpClientTransmitter(
                connectTimeout,
                requestTimeout
            ).apply {
                transmitters[protocol] = this
            }
        }
    }

    /**
     * okHttp 的请求客户端
     */
    private var mOkHttpClient: OkHttpClient

    init {
        // Both timeouts are in milliseconds. callTimeout caps the whole call, while read and write
        // timeouts cap each I/O wait with the same value.
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .callTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor(KSLogInterceptor().apply {
                // Full logging only in debug mode, otherwise none.
                setLogLevel(if (Agl.isDebugMode()) KSLogLevel.FULL else KSLogLevel.NONE)
            })
            .addInterceptor(ThreadNameInterceptor())
            .addInterceptor(CompressInterceptor())
            .addInterceptor(KSInterceptor())


        mOkHttpClient = builder.retryOnConnectionFailure(true).build()

    }

    override fun request(url: String, port: String, requestInfo: GatewayRequestInfo): ITask<GatewayRespondInfo> {
        // A request counts as a heartbeat when servicePath is "healthcheck", as HttpsHeartBeat
        // sends it, or when httpPath is "ping". The tag built from this travels with the request
        // and later stops the body from being read.
        val isHeartBeat = "healthcheck" == requestInfo.servicePath || "ping" == requestInfo.httpPath
        val requestTag = KSRequestTag(isHeartBeat, requestInfo.isTraefikAndHttpRequest)
        // The header goes straight into the caller's header map before the task runs, so a reused
        // GatewayRequestInfo keeps it.
        if (!requestTag.isHeartbeat() && RemoteCompatUtil.mustProtectNetwork()) {
            requestInfo.header.let {
                it["Gw-Encrypt-Type"] = "chacha20"
            }
        }
        return Tasker.just {
            val requestUrlBuilder = StringBuilder()
            if (!url.startsWith("https://")) requestUrlBuilder.append("https://")
            requestUrlBuilder.append(url)
            if (!TextUtils.isEmpty(port)) {
                requestUrlBuilder.append(":").append(port)
            }
            // For Traefik HTTP requests the servicePath is left out and only httpPath is appended.
            if (!requestInfo.isTraefikAndHttpRequest && !TextUtils.isEmpty(requestInfo.servicePath)) {
                if (!requestInfo.servicePath.startsWith("/")) requestUrlBuilder.append("/")
                requestUrlBuilder.append(requestInfo.servicePath)
            }
            if (!TextUtils.isEmpty(requestInfo.httpPath)) {
                if (!requestInfo.httpPath.startsWith("/")) requestUrlBuilder.append("/")
                requestUrlBuilder.append(requestInfo.httpPath)
            }

            Request.Builder().tag(KSRequestTag::class.java, requestTag)
                .url(requestUrlBuilder.toString())
                .run {
                    requestInfo.header.entries.forEach { entry ->
                        val key = entry.key
                        val value = entry.value
                        // Null or empty header values are skipped rather than sent as empty
                        // headers.
                        if (!value.isNullOrEmpty()) {
                            this.header(key, value)
                        }
                    }
                    val mediaType = IOkHttpClientTransmitter.JSON_MEDIA_TYPE
                    // Every request is a POST with the JSON media type, and an absent body becomes
                    // an empty JSON object encoded as UTF-8.
                    val bodyBytes = requestInfo.bodyByte ?: JSONObject().toJSONString()
                        .toByteArray(Charsets.UTF_8)
                    post(bodyBytes.toRequestBody(mediaType)).build()
                }
        }.hookMap { request, await ->
            mOkHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Transport failures such as timeouts or refused connections are reported with
                    // error code 807002.
                    await.onError(HttpRequestException.okhttpFailed(e.message, 807002, e, url, port))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any non-2xx status becomes an error carrying the HTTP status code, and the
                    // body is not read.
                    if (!response.isSuccessful) {
                        await.onError(HttpRequestException.okhttpFailed(
                            "code: ${response.code}, message:${response.message}",
                            response.code,
                            null,
                            url,
                            port
                        ))
                        response.close()
                        return
                    }
                    try {
                        val headers = response.headers
                        val body = GatewayRespondInfo()
                        // Each header name maps to one value; for a repeated name, OkHttp's lookup
                        // returns the last value.
                        headers.names().forEach {
                            body.header[it] = headers[it]
                        }
                        response.body?.let { responseBody ->
                            if (responseBody.contentLength() != 0L && !requestTag.isHeartbeat()) {
                                body.body = responseBody.string()
                            }
                        }
                        await.onSuccess(body)
                    } catch (e: Exception) {
                        // Exceptions while reading headers or body become an unknown failure
                        // instead of leaving the await incomplete.
                        await.onError(HttpRequestException.unknownFailed(e.message, e, url, port))
                    } finally {
                        response.close()
                    }
                }

            })
        }.toTask()
    }
}
