/*
 * Configures the passport network plugin: it reports an environment number derived from
 * ApiClient's base URL, supplies an OkHttp-backed call factory and adds one interceptor that
 * rewrites outgoing URLs. The interceptor passes each request URL through addRiskParams, which
 * appends default risk_smsPrefixId and risk_smsTemplateId query parameters only when the request
 * lacks them. getEnv both computes the number and stores it in the companion field, so
 * currentEnvironment returns whatever the most recent getEnv call on any instance produced.
 */
package com.zallerex.mobikeapp.passport.mtpass

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.meituan.metrics.traffic.reflection.InterceptorManager
import com.meituan.passport.plugins.NetworkPlugin
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.sankuai.meituan.retrofit2.Interceptor
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory
import com.sankuai.meituan.retrofit2.raw.RawCall
import com.sankuai.meituan.retrofit2.raw.RawResponse
import com.squareup.okhttp.HttpUrl
import com.squareup.okhttp.OkHttpClient

class RiskParamNetFactory(context: Context) : NetworkPlugin() {
    companion object {
        /**
         * Shared across instances; stays 1 until getEnv() runs detectEnvironment.
         */
        private var environment = 1

        fun currentEnvironment(): Int {
            return environment
        }
    }

    private val appContext = context

    override fun getEnv(): Int {
        environment = detectEnvironment()
        return environment
    }

    override fun getInterceptors(): MutableList<Interceptor> {
        return mutableListOf<Interceptor>(RiskParamInterceptor())
    }

    override fun getCallFactory(): RawCall.Factory {
        // A new OkHttpClient is built on every call, and InterceptorManager registers its
        // interceptors on it before it is wrapped as the call factory.
        val okHttpClient = OkHttpClient()
        InterceptorManager.addInterceptors(okHttpClient)
        return OkHttpCallFactory.create(okHttpClient)
    }

    /**
     * A default is added only when a value is absent or empty. For example,
     * "...?risk_smsPrefixId=7" keeps 7 and gains risk_smsTemplateId=2. A parameter that is present
     * but empty stays, and a second copy holding the default is appended, because
     * appendQueryParameter adds rather than replaces.
     */
    private fun addRiskParams(originUrl: String): String {
        val sourceUri = Uri.parse(originUrl)
        val finalUriBuilder = sourceUri.buildUpon()
        val riskSmsPrefixId = sourceUri.getQueryParameter("risk_smsPrefixId")
        if (TextUtils.isEmpty(riskSmsPrefixId)) {
            finalUriBuilder.appendQueryParameter("risk_smsPrefixId", "19")
        }
        val riskSmsTemplateId = sourceUri.getQueryParameter("risk_smsTemplateId")
        if (TextUtils.isEmpty(riskSmsTemplateId)) {
            finalUriBuilder.appendQueryParameter("risk_smsTemplateId", "2")
        }
        return finalUriBuilder.toString()
    }

    private inner class RiskParamInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): RawResponse? {
            val request = chain.request()
            var rawResponse: RawResponse? = null
            var outgoingRequest = request
            // HttpUrl.parse returns null for an unparseable URL, and the exception that follows
            // lands in the catch, so the request still goes out unchanged instead of failing.
            try {
                val httpUrl = HttpUrl.parse(request.url())
                val rewriteUrl = addRiskParams(httpUrl.uri().toASCIIString())
                outgoingRequest = request.newBuilder().url(rewriteUrl).build()
            } catch (exception: Exception) {
                outgoingRequest = request
            }
            rawResponse = chain.proceed(outgoingRequest)
            return rawResponse
        }
    }

    private fun detectEnvironment(): Int {
        val baseUrl = ApiClient.baseUrl ?: ""
        return if (baseUrl.startsWith("https://app2.service.example") || baseUrl.startsWith("https://zf")) {
            1
        } else if (baseUrl.startsWith("https://beta") || baseUrl.startsWith("https://xr") || baseUrl.startsWith("https://alpha")) {
            2
        } else {
            3
        }
    }
}
