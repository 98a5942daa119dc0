/*
 * Calls the e-scooter transport endpoints over ApiClient and turns the responses into Singles
 * delivered on the main thread, with every request wrapped in cacheSingle from
 * RequestDeduplicator. Price configs fetched for the saved city code and current location are
 * written into a preference-backed subject, so readers use priceConfigStore rather than the fetch
 * result. closeBike requires the Riding state. It sends the close request, polls the riding state
 * until the ride ends or ten polls pass, and then asks endInfo whether to open the order web page.
 */
package com.zallerex.mobikeapp.escooter.api

import com.zallerex.android.appContext
import com.zallerex.common.util.buildMap
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.RequestDeduplicator
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.EScooterRidingApiHolder.escooterRidingApi
import com.zallerex.mobikeapp.data.EScooterEndInfoResponse
import com.zallerex.mobikeapp.data.EScooterResponse
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.PriceConfig
import com.zallerex.mobikeapp.data.PriceConfigResponse
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit
import zallerex.android.common.services.ServiceLocator

/**
 * Client for the e-scooter transport endpoints.
 */
class EScooterApi : RequestDeduplicator() {

    private val httpClient = ApiClient()


    /**
     * Preference namespace for the price store: a package name p gives the key p_api_scooter.
     */
    private val apiCacheKey = appContext.packageName + "_api_scooter"

    companion object

    /**
     * Each call builds a new subject over the same stored key, and it yields PriceConfig.empty
     * when nothing has been saved.
     */
    fun priceConfigStore() = PreferenceDefaultSubject(apiCacheKey, "price", PriceConfig.empty, PriceConfig)

    /**
     * Requests the price config for the last known city code and location.
     */
    fun refreshPriceConfig() {
        // Does nothing unless both a saved city code and a current location value exist. Both
        // subscribe handlers are empty because the fetched config is persisted inside
        // fetchPriceConfig's map.
        api.savedCityCode?.let { cityCode ->
            LocationServices.locationProvider.locationStream.getValue()?.let {
                fetchPriceConfig(cityCode, it).subscribe({}, {})
            }
        }
    }

    /**
     * observeMainSingle comes before the map, so the store write runs on the main thread.
     */
    private fun fetchPriceConfig(cityCode: String, location: Location): Single<PriceConfig> = cacheSingle(
        httpClient.ioRequest(
            "/api/intl/transport/getPriceConfig",
            buildMap(
                "citycode", cityCode,
                "latitude", location.latitude,
                "longitude", location.longitude
            ),
            PriceConfigResponse
        ).observeMainSingle().map { priceConfigStore().setValue(it.data); it.data }
    )

    private fun getEndInfo(orderId: String): Single<Boolean> = cacheSingle(
        httpClient.ioRequest(
            "/api/intl/transport/order/endInfo",
            buildMap("orderId", orderId),
            EScooterEndInfoResponse
        )
    ).map {
        // A showOrderPage of 0 maps to true, which makes closeBike open the order page; any other
        // value gives false.
        it.data.showOrderPage == 0
    }.observeOn(mainThreadScheduler())

    fun preClose(bikeCode: String): Single<Int> = cacheSingle(
        httpClient.ioRequest(
            "/api/intl/transport/lock/preClose",
            buildMap("bikeCode", bikeCode),
            EScooterResponse
        )
    ).map {
        it.data.geofenceMark
    }.observeOn(mainThreadScheduler())

    /**
     * Valid only in the Riding state; any other state throws instead of returning an id.
     */
    private fun getRidingOrderId(): String {
        val ridingState = escooterRidingApi.state()
        if (ridingState is EScooterRidingState.Riding) {
            return ridingState.orderId
        } else {
            throw UnsupportedOperationException("You can't use the value in RidingState outside")
        }
    }

    /**
     * Close a bike
     * @param bikeCode: bike code of scooter
     * @param forceToLock: Whether to force the lock.
     * @throws UnsupportedOperationException if user is not in ride state
     * @return emits true once the ride is no longer active, false if it stays active while polling
     */
    fun closeBike(
        bikeCode: String,
        forceToLock: Boolean = false
    ): Single<Boolean> {
        // The check throws synchronously at call time, before any Single exists, so callers must
        // catch it rather than handle it in onError.
        if (escooterRidingApi.state() !is EScooterRidingState.Riding) {
            throw UnsupportedOperationException(
                "You can't call this function," + " Because you are not Int the riding state!"
            );
        }
        // The order id is read once before locking, because after the ride ends the state is no
        // longer Riding and getRidingOrderId would throw.
        val orderId = getRidingOrderId()
        return cacheSingle(
            httpClient.ioRequest(
                "/api/intl/transport/lock/close",
                buildMap(
                    "bikeCode", bikeCode,
                    "forceToLock", forceToLock,
                    "orderId", orderId
                ),
                EScooterResponse
            )
        )
            .flatMap {
                // Polls at 0, 3, and so on up to 27 seconds, ten ticks in all; switchMapSingle
                // drops a sync that is still running when the next tick arrives.
                Observable.interval(0, 3, TimeUnit.SECONDS, mainThreadScheduler())
                    .take(10).switchMapSingle {
                        // The first sync that leaves the state outside Riding emits true and
                        // cancels the remaining ticks. If all ten still show Riding, first(false)
                        // emits false once polling completes.
                        escooterRidingApi.syncRidingState().toSingleDefault(Unit)
                    }.filter { escooterRidingApi.state() !is EScooterRidingState.Riding }
                    .map { true }
                    .first(false)
                    .doFinally(Action {
                        getEndInfo(orderId).subscribe { isNeedShow ->
                            if (isNeedShow) {
                                // The order URL is built from the captured order id and the bike
                                // code passed in.
                                appContext.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildEscooterOrderUrl(orderId, bikeCode)))
                            }
                        }
                    })
            }.observeMainSingle()
    }

    fun nearbyBikes(location: Location): Single<NearbyInfo> {
        // Unlike preClose, the switch to the main thread happens inside cacheSingle here.
        return cacheSingle(
            httpClient.ioRequest(
                "/api/nearby/v4/nearbyBikeInfo",
                buildMap(
                    "userid", if (ServiceLocator.userSession.user.isLoggedIn) ServiceLocator.userSession.user.userId else "",
                    "longitude", location.longitude,
                    "latitude", location.latitude,
                    "cityCode", api.currentCityCode,
                    "scope", 500,
                    "biketype", 5,
                    "bikenum", 30
                ),
                NearbyInfo
            ).observeMainSingle()
        )
    }
}
