/*
 * Fetches a URL through the shared HTTP client and returns the body as a Single delivered on the
 * main thread. Each request has an empty parameter map and passes through cacheSingle;
 * fetchWithUserAgent adds only a User-Agent header.
 */
package com.zallerex.mobikeapp.adx

import com.zallerex.mobikeapp.api.ApiInstanceHolder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.mobikeapp.api.RequestDeduplicator
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import org.snailya.kotlinparsergenerator.d

class InMobiApi: RequestDeduplicator() {
    /**
     * 带上指定的 User-Agent 请求[url]
     */
    fun fetchWithUserAgent(url: String, userAgent: String): Single<String> =
        ApiInstanceHolder.getInstance().cacheSingle(
            ApiInstanceHolder.getInstance().http.request(url, mapOf(), d.h(), mapOf("User-Agent" to userAgent)).observeMainSingle()
        )

    fun fetch(url: String): Single<String> =
        ApiInstanceHolder.getInstance().cacheSingle(
            ApiInstanceHolder.getInstance().http.request(url, mapOf(), d.h()).observeMainSingle()
        )
}
