/*
 * Wraps the e-bike server endpoints for locking, temporary parking, force payment, nearby search,
 * reservations, beeping and geofence checks, and returns each as an Rx Single or Completable
 * delivered on the main thread. The lock and unlock calls run in two steps. First the HTTP call
 * returns BLE data, which is cached as BLERequestParams. Then the code polls: either the shared
 * ride state in ServiceHolder, or checkTempStatus.do through pollUnlockStatus. Reservation calls
 * change the ServiceHolder state only when the current state matches the expected one, so calls
 * that arrive out of order leave an unrelated ride state untouched.
 */
package com.zallerex.mobikeapp.ebike.api

import com.zallerex.common.util.buildMap
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.BleUnlockSession
import com.zallerex.mobikeapp.api.BooleanToInt
import com.zallerex.mobikeapp.api.RequestDeduplicator
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.api.UnlockMessage
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.data.AnnotatedTime
import com.zallerex.mobikeapp.data.BLERequestParams
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.CheckGeoFenceResult
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.ReserveApiResponse
import com.zallerex.mobikeapp.data.SpockTempResponse
import com.zallerex.mobikeapp.data.SpockUnlockResponse
import com.zallerex.mobikeapp.data.TempLockStateApiResponse
import com.zallerex.mobikeapp.data.reserveApiToBikeInfo
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.util.BleRequestUtil
import com.zallerex.mqtt.MqttManager
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.rxjava.observeMain
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d
import java.util.concurrent.TimeUnit

/**
 * Each public request chain ends by passing through dedupe, inherited from RequestDeduplicator or
 * called on api, before it is returned.
 */
class EBikeApi : RequestDeduplicator() {

    companion object {
        /**
         * pollUnlockStatus compares the server's tempStatus against these two values:
         * lockTemporary waits for 1 and unlockTemporary waits for 2.
         */
        val lockStatus: Int
            get() = LOCK_STATUS

        val unlockStatus: Int
            get() = UNLOCK_STATUS
        private const val LOCK_STATUS = 1
        private const val UNLOCK_STATUS = 2
    }

    /**
     * Used by the lock, unlock, forcePay and nearbyBikes calls; the reservation, beep and geofence
     * calls and the status poll go through api.http instead.
     */
    private val http: ApiClient = ApiClient()

    val defaultTimeout: Int
        get() = 900

    /**
     * 成功锁车，需要本地缓存 [BLERequestParams]
     */
    fun lockBike(bikeId: String, location: Location, orderId: String, forceToLock: Boolean): Single<Boolean> {
        return http.ioRequest(path = "/api/windmill/rentmgr/lockSpock.do"
                , params = buildMap("longitude", location.longitude,
                "latitude", location.latitude,
                "bikeId", bikeId, "orderId", orderId,
                "forceToLock", forceToLock)
                , parser = SpockUnlockResponse)
                .flatMap {
                    // Runs only after the lock request succeeds, because the MAC address and
                    // command come from the response; the last argument is the operation-type code
                    // named by the inline comment.
                    cacheBleRequest(BleRequestUtil.toCacheValue(BLERequestParams(orderId, bikeId, location.latitude, location.longitude,  // mac 地址
                            it.data.btMacAddress,  // 二进制控制码
                            it.data.btCommand,  // 最后操作类型为锁车
                            "4")))
                    // Refreshes the ride state every 2 seconds starting at once, 15 times (0 to 28
                    // s). first(false) yields true on the first non-riding state and false if all
                    // 15 ticks pass without one; switchMapSingle drops a refresh that is still
                    // pending when the next tick fires.
                    Observable.interval(0,2,TimeUnit.SECONDS,mainThreadScheduler())
                            .take(15)
                            .switchMapSingle {
                                ServiceHolder.instance.refreshRideState().a(Unit)
                            }

                            //ride api为非骑行状态时就认为成功锁车
                            .filter {
                                // Reads the state after the refresh Single emits, so each check
                                // sees that tick's refreshed value.
                                ServiceHolder.instance.rideApiState() !is EBikeRidingState.Riding
                            }
                            .map { true }
                            .first(false)
                }
                .observeMain()
                .let { dedupe(it) }
    }

    /**
     * 成功锁车，需要本地缓存 [BLERequestParams]
     */
    fun lockTemporary(bikeId: String, location: Location, orderId: String, forceToLock: Boolean = false): Single<Boolean> {
        return http.ioRequest(path = "/api/windmill/temporary/lock.do"
                , params = buildMap("longitude", location.longitude,
                "latitude", location.latitude,
                "bikeId", bikeId, "orderId", orderId,
                "forceToLock", forceToLock)
                , parser = SpockTempResponse)
                .flatMap {
                    // Cached before polling starts, so the BLE data is kept even if the poll later
                    // fails or times out.
                    cacheBleRequest(BleRequestUtil.toCacheValue(BLERequestParams(orderId, bikeId, location.latitude, location.longitude,  // mac 地址
                            it.data.btMacAddress,  // 二进制控制码
                            it.data.btCommand,  // 最后操作类型为锁车
                            "2")))  //临停锁车
                    // Waits for the server to report lockStatus (1); the Single errors if the poll
                    // window closes first.
                    pollUnlockStatus(bikeId, lockStatus, orderId)
                }.observeMain()
                .let { dedupe(it) }
    }

    /**
     * 临停骑行，需要本地缓存 [BLERequestParams]
     */
    fun unlockTemporary(bikeId: String, location: Location, orderId: String): Single<Boolean> {
        // Unlike the lock calls, this endpoint takes userid and bikecode keys, and it sends no
        // forceToLock flag.
        return http.ioRequest(
                path = "/api/windmill/temporary/unlock.do",
                params = buildMap(
                        "userid", api.userSession.userId(),
                        "bikecode", bikeId, //车牌不用了?
                        "longitude", location.longitude,
                        "latitude", location.latitude,
                        "orderId", orderId),
                parser = SpockTempResponse)
                .flatMap {
                    cacheBleRequest(BleRequestUtil.toCacheValue(BLERequestParams(orderId, bikeId, location.latitude, location.longitude,  // mac 地址
                            it.data.btMacAddress,  // 二进制控制码
                            it.data.btCommand,  // 最后操作类型为开锁
                            "3")))
                    // Waits for unlockStatus (2) through the same poll used by lockTemporary.
                    pollUnlockStatus(bikeId, unlockStatus, orderId)
                }.observeMain()
                .let { dedupe(it) }
    }


    /**
     * Each trigger, whether an HTTP timer tick or a push message, starts one checkTempStatus
     * request. The result is true as soon as a response carries the wanted status. If none does
     * within unlockTimeOut seconds, take ends the stream and firstOrError fails the Single.
     */
    fun pollUnlockStatus(bikeId: String,
                         status: Int,
                         orderId: String,
                         unlockTimeOut: Long = BleUnlockSession.unlockTimeoutSeconds,
                         httpRequestIntervalSeconds: Long = 10): Single<Boolean> {
        // http 轮询，每 unlockTimeOut / httpRequestIntervalSeconds 秒一次
        val httpSource: Observable<UnlockMessage> = Observable.interval(unlockTimeOut / httpRequestIntervalSeconds,
                TimeUnit.SECONDS)
                .map {
                    // The source label is carried along with each response in the Pair but is not
                    // read afterwards.
                    UnlockMessage("http")
                }

        // 单车推送
        val pushSource: Observable<UnlockMessage> = api.pushClient.messages()
                .filter { it.message.ty == 4 }
                .map { UnlockMessage("push") }

        // mqtt推送，这种解锁方式不在真实的解锁过程中使用
        val mqttEnabled = ExpFeatures.bikeHelpLocation
        // Only messages on the topic built for "unlocked" count as triggers.
        val mqttSource: Observable<UnlockMessage> = MqttManager.messages()
                .filter { MqttManager.mqtt.topicOf("unlocked") == it.topic }
                .map { UnlockMessage("mqtt") }


        // flatMap lets checks overlap, so a push arriving between timer ticks fires its own
        // request alongside the timed one.
        return Observable.merge(httpSource, pushSource)
                .mergeWith(ObservableSource<UnlockMessage> {
                    if (mqttEnabled) mqttSource
                })
                .take(unlockTimeOut, TimeUnit.SECONDS)
                .flatMap { message ->

                    api.http.ioRequest(
                            path = "/api/windmill/temporary/checkTempStatus.do",
                            params = buildMap(
                                    "userid", api.userSession.userId(),
                                    "bikecode", bikeId,
                                    "orderId", orderId),
                            parser = TempLockStateApiResponse)
                            .onErrorReturn {
                                // Turning a failed request into the empty response keeps the
                                // stream alive; the empty response fails the status filter unless
                                // its tempStatus matches.
                                it.printStackTrace()
                                TempLockStateApiResponse.empty
                            }
                            .toObservable()
                            .map { response ->
                                Pair(message, response)
                            }
                }
                .filter { it.second.data.tempStatus == status }
                .firstOrError()
                .map { it.second.data.tempStatus == status }
    }


    /**
     * 强制支付，之后轮询骑行状态直到非骑行
     */
    fun forcePay(bikeId: String, location: Location, orderId: String): Single<Boolean> {
        // After the payment call succeeds, it runs the same 15-tick, 2-second ride-state poll as
        // lockBike, returning false if riding never ends.
        return http.ioRequest(
                path = "/api/windmill/order/forcePay.do",
                params = buildMap(
                        "userId", api.userSession.userId(),
                        "orderId", orderId,
                        "bikeId", bikeId,
                        "endwithoption", "1"),
                parser = BaseResponse)
                .flatMap {
                    Observable.interval(0, 2, TimeUnit.SECONDS, mainThreadScheduler())
                            .take(15)
                            .switchMapSingle {
                                ServiceHolder.instance.refreshRideState().a(Unit)
                            }

                            //ride api为非骑行状态时就认为成功锁车
                            .filter {
                                ServiceHolder.instance.rideApiState() !is EBikeRidingState.Riding
                            }
                            .map { true }
                            .first(false)
                }
                .observeMain()
                .let { dedupe(it) }
    }

    fun nearbyBikes(location: Location): Single<NearbyInfo> {
        // Anonymous users send an empty userid; search radius, bike type and result count are
        // fixed in this request.
        return http.ioRequest("/api/nearby/v4/nearbyBikeInfo",
                buildMap("userid", if (ServiceLocator.instance().accountService().isLoggedIn()) ServiceLocator.instance().accountService().userId() else "",
                        "longitude", location.longitude,
                        "latitude", location.latitude,
                        "cityCode", api.currentCityCode,
                        "scope", 500,
                        "biketype", 3,
                        "bikenum", 30)
                , NearbyInfo)
                .observeMain()
                .map { it }
                .let { dedupe(it) }
    }

    /**
     * ensureLoggedIn and the location lookup run at call time, before the Completable is
     * subscribed, so a null last location fails the call itself through !!.
     */
    fun confirmReservation(bikeInfo: BikeInfo): Completable {
        val userSession = api.userSession
        userSession.ensureLoggedIn()
        val location = LocationServices.locationProvider.lastLocation().c()!!
        return api.dedupe(api.http.ioRequest("/api/windmill/schedu/confirmation.do",
                buildMap("userid", userSession.currentUserId(),
                        "bikeIds", bikeInfo.id,
                        "biketype", bikeInfo.type,
                        "isactive", BooleanToInt.toInt(true),
                        "latitude", location.latitude,
                        "longitude", location.longitude,
                        "bikeLatitude", bikeInfo.location.latitude,
                        "bikeLongitude", bikeInfo.location.longitude),
                ReserveApiResponse
        ).observeMain()
                .map { (api) ->
                    val old = ServiceHolder.instance.currentState()
                    // The state moves to Reserving only from NotRiding; if a ride or reservation
                    // is already active, the response is ignored and the state is unchanged.
                    if (old is EBikeRidingState.NotRiding) {
                        ServiceHolder.instance.updateState(EBikeRidingState.Reserving(api.reserveApiToBikeInfo(bikeInfo.type), AnnotatedTime(0)))
                    }
                }
                .toCompletable())
    }

    /**
     * Mirror of confirmReservation: after a successful stop call, only a Reserving state falls
     * back to NotRiding, so a ride that has since started is not cleared.
     */
    fun stopSchedule(bikeInfo: BikeInfo): Completable {
        val userSession = api.userSession
        userSession.ensureLoggedIn()
        return api.dedupe(api.http.ioRequest("/api/windmill/schedu/stop.do",
                buildMap("userid", userSession.currentUserId(),
                        "bikeid", bikeInfo.id),
                d.d()
        ).observeMain()
                .map {
                    val old = ServiceHolder.instance.currentState()
                    if (old is EBikeRidingState.Reserving) {
                        ServiceHolder.instance.updateState(EBikeRidingState.NotRiding)
                    }
                }
                .toCompletable())
    }

    /**
     * 触发车辆响声
     */
    fun beepBike(bikeInfo: BikeInfo): Completable {
        val userSession = api.userSession
        userSession.ensureLoggedIn()
        // Same login check and dedupe as stopSchedule, but it changes no local state.
        return api.dedupe(api.http.ioRequest("/api/windmill/schedu/beep.do",
                buildMap("userid", userSession.currentUserId(),
                        "bikeid", bikeInfo.id,
                        "bike_latitude", bikeInfo.location.latitude,
                        "bike_longtitude", bikeInfo.location.longitude),
                d.d()
        ).observeMain()
                .toCompletable())
    }

    fun checkGeoFence(bikeId: String, location: Location, orderId: String, force: Boolean = false): Single<CheckGeoFenceResult> {
        // Returns the server result as is; force defaults to false and is sent as given.
        return api.dedupe(api.http.ioRequest("/api/windmill/rentmgr/geofenceCheck.do",
                buildMap("bikeId", bikeId,
                        "orderId", orderId,
                        "force", force,
                        "longitude", location.longitude,
                        "latitude", location.latitude)
                , CheckGeoFenceResult
        ).observeMain())
    }
}
