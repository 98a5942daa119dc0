/*
 * Adds the HeaderSource headers to each request, then stamps it with the current time and a short
 * tag taken from a hash of the session user id and that time. A provider header is skipped when
 * the request already carries a non-empty value for the same name.
 */
package com.zallerex.app.network.interceptors

import com.zallerex.app.network.utils.RequestHasher
import zallerex.android.common.services.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val headerProvider: HeaderSource) : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val reqHeaders = chain.request().headers()
        val headers = headerProvider.getHeaders()
        val requestBuilder = chain.request().newBuilder()
        headers.forEach { (k, v) ->
            if (reqHeaders[k].isNullOrEmpty()) {
                requestBuilder.addHeader(k, v)
            }
        }
        // The time header holds milliseconds and utctime holds the same instant in whole seconds,
        // e.g. 12345678 gives 12345.
        val clientTime = System.currentTimeMillis()
        val sign = RequestHasher.hash(ServiceLocator.instance.session.userId.toString() + "" + clientTime)
        // Takes the five characters at indices 2 to 6 of the hash.
        val eption = sign.substring(2, 7)
        return chain.proceed(
            requestBuilder.build().newBuilder()
                .addHeader("time", clientTime.toString())
                .addHeader("utctime", (clientTime / 1000).toString())
                .addHeader("eption", eption)
                .build()
        )
    }
}
