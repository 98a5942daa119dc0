/*
 * Subclasses call init with a config and base URL to build the client and retrofit; reading
 * retrofit before init throws, because it is lateinit.
 */
package com.zallerex.lib.network

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BaseApiClient {
    lateinit var retrofit : Retrofit
    private lateinit var httpClient : OkHttpClient
    private var url : HttpUrl? = null
    protected fun init(config : NetworkConfig, baseUrl: String) {
        url = HttpUrl.parse(baseUrl)
        httpClient = HttpClientFactory.createClient(config)
        retrofit = HttpClientFactory.createRetrofit(baseUrl, httpClient)
    }
}
