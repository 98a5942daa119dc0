package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.okhttp.request
import io.reactivex.Single

class PreCheckApi(private val api: ApiHub) {
    fun fetchRidingCheck(): Single<PreCheckBaseInfo> {
        // The path is appended to ApiClient.baseUrl, so the host comes from that configuration.
        return api.cacheWithPreCheck(api.okHttpClient.request(ApiClient.baseUrl + "/api/v3/riding/check", emptyMap()))
    }

}
