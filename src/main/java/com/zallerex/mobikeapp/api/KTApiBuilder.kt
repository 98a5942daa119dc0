/*
 * mKTApiBuilder and async wrap a hub in a KTApi. Every request of that KTApi goes through the
 * hub's cacheSingleByKey with the same key. Each request is built with okHttpClient.ioRequest
 * inside the lambda given to that call.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.data.StateBarResponse
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import io.reactivex.Single
import org.snailya.kotlinparsergenerator.d

/**
 * The requests of the state bar and the terms of service, built for one caller.
 */
fun ApiHub.mKTApiBuilder(): KTApiBuilder = KTApiBuilder(this)

/**
 * The key joins the owner's class name and the given key, as in "com.example.MainActivity#bar".
 * Two owners of one class therefore share it, and with no key it stays null.
 */
class KTApiBuilder(private val api: ApiHub) {

    /**
     * The requests that [owner] sends; those with the same [key] while one is in flight share it.
     */
    fun async(owner: Any, key: String? = null): KTApi = KTApi(api, key?.let { "${owner.javaClass.name}#$it" })
}

class KTApi(private val api: ApiHub, private val key: String?) {

    fun fetchStateBar(appVersion: Int): Single<StateBarResponse> = api.cacheSingleByKey(key) {
        api.okHttpClient.ioRequest("/api/v2/statebar/info.do", MapBuilder.buildMap("appVersion", appVersion),
                StateBarResponse.Companion)
    }

    /**
     * The contract status of the country [countryCode].
     */
    fun toTos(countryCode: String): Single<TosInfo> = api.cacheSingleByKey(key) {
        api.okHttpClient.ioRequest("/api/user/usercontract/getcontractstatus",
                MapBuilder.buildMap("countryCode", countryCode), TosInfo.Companion)
    }

    fun syncTos(): Single<Unit> = api.cacheSingleByKey(key) {
        // Posts to the contract status path with no parameters, unlike toTos.
        api.okHttpClient.ioRequest("/api/user/usercontract/getcontractstatus", MapBuilder.buildMap(), d.d())
    }
}
