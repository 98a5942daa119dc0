/*
 * Talks to the bike endpoints over api.okHttpClient. One call turns a scanned bike code into a
 * bike id and returns a Single that delivers on the main thread, wrapped by api.cacheSingle. The
 * other call packs nearby Bluetooth readings with the phone's current position into JSON and posts
 * it without waiting. The upload keeps no state and ignores the response, so callers get no signal
 * of success or failure.
 */
package com.zallerex.mobikeapp.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.meituan.zallerex.inter.data.BleDeviceData
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.BikeIdResult
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Consumer

class BikeService(private val api: ApiHub) {

    fun fetchBikeId(bikeCode: String): Single<BikeIdResult> {
        return api.cacheSingle(
          api.okHttpClient.request(
              "/api/v2/bike/code2id.do",
              MapBuilder.of("bikeCode", bikeCode),
              BikeIdResult
          ).observeMainSingle()
        )

    }

    /**
     * Does nothing for a null or empty list; otherwise only the first 100 entries are sent, so 250
     * readings become 100, and null entries within them are skipped.
     */
    fun uploadBleInfo(bikeId: String?, list: List<BleDeviceData?>?) {
        if (list == null || list.isEmpty()) return
        try {
            val l = if (list.size > 100) list.subList(0, 100) else list
            val json = JsonObject()
            // Latitude and longitude come from the location stream's current value and are added
            // as null when no position is available yet.
            json.addProperty("latitude", LocationServices.locationProvider.locationStream.getValue()?.latitude)
            json.addProperty("longitude", LocationServices.locationProvider.locationStream.getValue()?.longitude)
            json.addProperty("bikeId", bikeId)
            val array = JsonArray()
            for (i in l) {
                if (i != null) {
                    val bikeJson = JsonObject()
                    bikeJson.addProperty("bikeId", i.content)
                    bikeJson.addProperty("localName", i.name)
                    bikeJson.addProperty("macAddr", i.address)
                    bikeJson.addProperty("rssi", i.count)
                    array.add(bikeJson)
                }
            }
            json.add("bikeBLEVOList", array)
            val param = Gson().toJson(json)
            // Both consumers are no-ops, so the server reply and any Rx error are discarded;
            // exceptions thrown while building the JSON or starting the call are swallowed by the
            // catch below.
            api.okHttpClient.a(
                "/api/gis/bike/ble/upload",
                param,
                BaseResponse
            ).observeMainSingle().subscribe(ResponseConsumer, ErrorConsumer)
        } catch (e: Exception) {
            // failures are ignored
        }

    }

    private object ResponseConsumer : Consumer<BaseResponse> {
        override fun accept(t: BaseResponse) {}
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }
}
