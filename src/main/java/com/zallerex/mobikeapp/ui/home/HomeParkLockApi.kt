/*
 * Sends the park-and-lock related HTTP calls. Each method builds a parameter map with buildMap and
 * sends it through api.okHttpClient.request to a fixed path, with a response companion as parser.
 * It then applies observeMainSingle and passes the Single through cacheSingle, inherited from
 * RequestDeduplicator. The user id comes from the ServiceLocator account, and the city code from
 * api or the caller.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.common.util.buildMap
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.RequestDeduplicator
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.PenaltyAmountResponse
import com.zallerex.mobikeapp.data.RequestParkLockStateResponse
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator

class HomeParkLockApi : RequestDeduplicator() {

  /**
   * Coordinates come from the location stream's current value, not a fresh fix; if the stream
   * holds none, both lng and lat are null.
   */
  fun recordForceLockLocation(bikeId: String): Single<BaseResponse> {
    return api.okHttpClient.request(
        "/api/lothar/illegalParking/recordForceLockLocation.do",
        buildMap(
            "lng", LocationServices.locationProvider.locationStream.getValue()?.longitude,
            "lat", LocationServices.locationProvider.locationStream.getValue()?.latitude,
            "bikeId", bikeId),
        BaseResponse.Companion
    ).observeMainSingle().let { cacheSingle(it) }
  }


  fun lockBikePrep(location: Location,
                   orderId: String,
                   bikeId: String,
                   forceLock: Boolean): Single<BaseResponse> {
    // forceLock is sent as an integer flag, 1 for true and 0 for false.
    return api.okHttpClient.request("/api/v2/rentmgr/lockBikePrep.do", buildMap(
        "userId", ServiceLocator.get().account().userId(),
        "longitude", location.longitude,
        "latitude", location.latitude,
        "cityCode", api.cityCode,
        "orderId", orderId,
        "bikeId", bikeId,
        "forceLock", if (forceLock) 1 else 0
    ), BaseResponse.Companion).observeMainSingle().let { cacheSingle(it) }
  }


  /**
   * Unlike the other calls, the response is parsed as RequestParkLockStateResponse.
   */
  fun lockBikeConfirm(orderId: String,
                      bikeId: String) = api.okHttpClient.request(
      "/api/v2/rentmgr/lockBikeConfirm.do",
      buildMap(
          "userId", ServiceLocator.get().account().userId(),
          "orderId", orderId,
          "bikeId", bikeId),
      RequestParkLockStateResponse.Companion
  ).observeMainSingle().let { cacheSingle(it) }

  /**
   * strategyType is "5" unless the caller passes another type.
   */
  fun queryPenaltyStrategy(citycode: String ,type : String =  "5")= api.okHttpClient.request(
          "/api/lothar/strategy/query.do",
          buildMap(
                  "strategyType", type,
                  "cityCode", citycode),
          PenaltyAmountResponse.Companion
  ).observeMainSingle().let { cacheSingle(it) }

}
