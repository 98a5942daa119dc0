/*
 * Sets the base URL and SSL config of ApiManager, and sets them again whenever a URL source emits.
 * In debug mode each value from ApiHub.cityCodeSubject becomes the URL. Otherwise the default is
 * set at once, and each value from ApiClient.getNetworkReady() replaces it with that domain over
 * https, or with the default when the domain is empty. One CommonParamsInterceptor serves as the
 * header source for every reinitialization.
 */
package com.zallerex.mobikeapp.net.network.retrofit

import android.content.Context
import com.zallerex.app.ApiManager
import com.zallerex.app.network.SslNetworkConfig
import com.zallerex.app.network.interceptors.HeaderSource
import com.zallerex.mobikeapp.api.ApiHub
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import io.reactivex.functions.Consumer
import okhttp3.HttpUrl
import timber.log.Timber

object NetworkInitializer {
    fun init(context: Context, debug: Boolean) {
        val headerSource = CommonParamsInterceptor(context)
        // When cityCodeSubject is null, nothing subscribes and this call initializes nothing.
        if (debug) { // 介入debug配置
            ApiHub.cityCodeSubject?.subscribe(
                    DebugModeInitConsumer(context, headerSource),
                    DebugInitErrorConsumer
            )
        } else { // 不介入debug配置
            initNetworkWithUrl(context, "", headerSource)
            ApiClient.getNetworkReady().subscribe(
                    HttpDnsInitConsumer(context, headerSource),
                    HttpDnsErrorConsumer
            )
        }
    }

    private class DebugModeInitConsumer(
            private val context: Context,
            private val headerSource: CommonParamsInterceptor
    ) : Consumer<String> {

        override fun accept(debugModeUrl: String) {
            onDebugModeChanged(debugModeUrl)
        }

        fun onDebugModeChanged(debugModeUrl: String) {
            Timber.d("init network on debugMode: $debugModeUrl")
            initNetworkWithUrl(context, debugModeUrl, headerSource)
        }
    }

    /**
     * Having an error consumer keeps RxJava from raising OnErrorNotImplementedException; the error
     * still ends the stream, so later URL changes are not received.
     */
    private object DebugInitErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            onError(error)
        }

        fun onError(error: Throwable) {
            return // 走debug模式，丢弃error不打印
        }
    }

    /**
     * The non-debug stream is handled the same way: after an error, no further domain updates
     * arrive.
     */
    private object HttpDnsErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            onError(error)
        }

        fun onError(error: Throwable) {
            return // 丢弃error不打印
        }
    }

    private class HttpDnsInitConsumer(
            private val context: Context,
            private val headerSource: CommonParamsInterceptor
    ) : Consumer<String> {

        override fun accept(httpDnsDomain: String) {
            onHttpDnsDomainChanged(httpDnsDomain)
        }

        fun onHttpDnsDomainChanged(httpDnsDomain: String?) {
            Timber.d("Init network on HttpDns domain changed: $httpDnsDomain")
            if (httpDnsDomain.isNullOrEmpty()) {
                // http dns 为空，使用默认地址
                initNetworkWithUrl(context, "", headerSource)
            } else {
                // http dns 成功
                initNetworkWithUrl(context, "https://${httpDnsDomain}", headerSource)
            }
        }
    }

    private fun initNetworkWithUrl(context: Context, url: String, headerSource: HeaderSource) {
        var baseUrl = "https://app2.service.example/"
        if (url.isNotEmpty()) {
            try {
                if (HttpUrl.parse(url) != null) {
                    baseUrl = url
                }
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
        // Failures while building the config or initializing are only logged; the caller is not
        // told.
        try {
            val sslNetworkConfig = SslNetworkConfig(headerSource)
            Timber.i("init network:${baseUrl}, unsafe:${sslNetworkConfig.sslEnabled}")
            ApiManager.initialize(baseUrl, sslNetworkConfig)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }
}
