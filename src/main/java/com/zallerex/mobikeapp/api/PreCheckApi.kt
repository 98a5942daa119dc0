package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import io.reactivex.Single

class PreCheckApi(private val api: ApiHub) {
    fun fetchRidingCheck(): Single<PreCheckBaseInfo> {
        // The path is appended to ApiClient.baseUrl(), so the host comes from that configuration.
        val request = api.apiClient().request(ApiClient.baseUrl() + "/api/v3/riding/check")
        return api.call(request)
    }

}
