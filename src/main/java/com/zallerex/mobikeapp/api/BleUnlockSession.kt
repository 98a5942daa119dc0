/*
 * Runs one bike unlock attempt from the server request through the Bluetooth exchange with the
 * lock to confirmation that the lock opened. unlockBike asks the server to unlock, loops back
 * through the caller's signal callback when the server returns warnings, and then either reports
 * that unlocking is unsupported or waits for a confirm signal and unlocks. startUnlock instead
 * begins the Bluetooth exchange as a separate subscription and polls the lock status. That
 * exchange runs in order: scan by MAC address, send the connect command, handshake, receive the
 * lock's reply, forward it to the server, and write the server's ack back to the lock. Lock status
 * is polled on a timer, and also when a push or MQTT notice arrives, until it reports unlocked or
 * the window closes. The session changes renewOrderId while it runs, drives the shared BleSdk
 * through stopScan, setReady, initBleSdk and release, and stop should be called to release the
 * SDK.
 */
package com.zallerex.mobikeapp.api

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build
import com.meituan.zallerex.inter.DataCallback
import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.ValueCallback2
import com.meituan.zallerex.inter.conn.ConnValueCallback
import com.meituan.zallerex.inter.event.TxRecType
import com.meituan.zallerex.inter.eventpoint.LogListener
import com.meituan.zallerex.inter.eventpoint.LogEntry
import com.zallerex.blesdk.BleSdk
import com.zallerex.blesdk.common.BleUtil
import com.zallerex.common.util.MapBuilder
import com.zallerex.common.util.extensions.hasLocationPermission
import com.zallerex.common.util.extensions.isLocationEnable
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.ble.BleManager
import com.zallerex.mobikeapp.data.BLERequestParams
import com.zallerex.mobikeapp.data.BatteryInfo
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.BluetoothAckInfo
import com.zallerex.mobikeapp.data.LockStateApiResponse
import com.zallerex.mobikeapp.data.LockStatusInfo
import com.zallerex.mobikeapp.data.LockStatusResponse
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.UnlockBikeParam
import com.zallerex.mobikeapp.data.UnlockData
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.data.UnlockResponse
import com.zallerex.mobikeapp.data.WarnMessage
import com.zallerex.mobikeapp.event.BabelEventLogger
import com.zallerex.mobikeapp.event.BleUnlockLogEntry
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.util.DeviceWhitelist
import com.zallerex.mobikeapp.util.LockCheckConfig
import com.zallerex.mobikeapp.util.reportBleRequest
import com.zallerex.mqtt.MqttManager
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.mapError
import com.zallerex.rxjava.onErrorReturnIfNotNull
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import com.zallerex.android.app.AppContext
import org.snailya.kotlinparsergenerator.d
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Holds the inputs for one unlock attempt. signal hands an UnlockEvent to the caller and returns a
 * Single that the flow waits on before it goes on. For example, after WarnUser the request is only
 * retried once that Single succeeds. renewOrderId is a var because the scan listener can clear it.
 * logCallback is optional and receives each step of the Bluetooth flow with the order id.
 */
@SuppressLint("NewApi")
class BleUnlockSession(
    val api: ApiHub,
    val bikeParam: UnlockBikeParam,
    val userId: String,
    val location: Location,
    val signal: (UnlockEvent) -> Single<Unit>,
    var renewOrderId: String?,
    val confirmFrom: Boolean,
    val logCallback: ((BleUnlockLogEntry, String) -> Unit)?,
) {
    companion object {
        /**
         * This is the total polling window in awaitUnlockResult. It is also divided by 15 to get
         * the poll period: 45 / 15 = 3 seconds between ticks.
         */
        val POLL_TIMEOUT_SEC = 45L
        /**
         * Only startUnlock uses this constant. The other Bluetooth log calls repeat the same slot
         * name as a literal, so a rename has to change both.
         */
        private const val BABEL_SLOT = "zallerex_bluetooth_unlock_v2"
    }

    /**
     * unlockBike fills exactly one side of this result. success holds the response when the
     * request succeeded, and warn holds the server's warnings when it rejected the request with
     * warn messages.
     */
    data class UnlockRequestResult(
        val success: UnlockResponse?,
        val warn: List<WarnMessage>? = null
    )

    /**
     * suppressWarnCodes holds the warnings the user already saw. buildUnlockRequest sends their
     * codes so the server can accept the request on the next try.
     */
    fun unlockBike(suppressWarnCodes: List<WarnMessage> = emptyList()): Observable<UnlockProgress> {
        return buildUnlockRequest(suppressWarnCodes)
            .map { UnlockRequestResult(it, null) }
            .onErrorReturnIfNotNull { error: Throwable ->
                if (error is ApiStatusCodeException && error.warnMessages.isNotEmpty()) {
                    return@onErrorReturnIfNotNull UnlockRequestResult(null, error.warnMessages)
                }
                // For code 7001 with a non-empty apiMessage, an UnlockMessage is emitted. It is
                // built from UnlockInfo.empty with only apiMessage set. The lambda still reaches
                // the null below, like every other error that is not a warning.
                if (error is ApiStatusCodeException && error.code == 7001) {
                    val message = error.apiMessage
                    if (!message.isNullOrEmpty()) {
                        val unlockInfo = UnlockInfo.empty.copy(apiMessage = message!!)
                        this.signal(UnlockEvent.UnlockMessage(unlockInfo))
                    }
                }
                null
            }
            .observeMainSingle()
            .flatMapObservable { result ->
                if (result.warn != null)
                    // The flow waits for the caller to finish the WarnUser signal, then calls
                    // unlockBike again with these warnings. Their codes go out joined by commas,
                    // for example codes 12 and 15 become warnCodes "12,15". Each round of warnings
                    // adds one more request.
                    signal(UnlockEvent.WarnUser(result.warn)).toObservable().flatMap { unlockBike(result.warn) }
                else {
                    // warn is null only for results built by the map above, and those always carry
                    // the response.
                    val response = result.success!!
                    val data = response.data
                    // The operate type is picked in order. A discount icon equal to
                    // EBIKE_DISCOUNT_BIKE is kept. Failing that, a bike type equal to E_SCOOTER
                    // gives the E_SCOOTER value. Anything else falls back to SPOCK. The
                    // coordinates are the session's location, not the bike's.
                    val bikeInfo = BikeInfo(
                        data.bikeId,
                        response.bikeType,
                        location.latitude,
                        location.longitude,
                        if (data.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value) data.discountIconType else if (data.bikeType.value == OperationType.E_SCOOTER.value) OperationType.E_SCOOTER.value else
                            OperationType.SPOCK.value,
                        null
                    )
                    // The prize is passed on only when it has a dialogUrl. Otherwise UnlockInfoGot
                    // gets null.
                    val infoEvent = Observable.just(
                        UnlockProgress.UnlockInfoGot(
                            bikeInfo,
                            if (response.treasurePrize.dialogUrl == null) null else response.treasurePrize
                        )
                    )
                    // The info event is not emitted here. signalUnlockInterception decides whether
                    // it comes first or comes alone.
                    signalUnlockInterception(response, infoEvent)
                }
            }
    }

    /**
     * A renewal repeats the whole server request through unlockBike. Otherwise unlockData already
     * comes from a successful request, so the code logs that success and goes straight to the
     * Bluetooth exchange and status polling.
     */
    fun startUnlock(isRenew: Boolean, unlockData: UnlockData): Observable<UnlockProgress> {
        return when {
            isRenew -> unlockBike()
            else -> {
                BabelEventLogger.logInfo(
                    BABEL_SLOT,
                    "REQUEST_UNLOCK_SUCCESS",
                    mapOf(
                        "zallerex_action_name" to "REQUEST_UNLOCK_SUCCESS",
                        "zallerex_status_code" to "0",
                        "zallerex_orderid" to unlockData.orderId,
                        "zallerex_lock_type" to "1",
                        "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                        "zallerex_biketype" to unlockData.babelBikeType
                    )
                )
                pollLockStatus(unlockData)
            }
        }
    }

    /**
     * Emits an UnlockInfoGot with operate type LITE first, then a single UnlockFinished once the
     * lock reports unlocked. The Bluetooth exchange starts while this method is being built,
     * before the returned stream is subscribed.
     */
    private fun pollLockStatus(data: UnlockData): Observable<UnlockProgress> {
        val infoEvent = Observable.just(
            UnlockProgress.UnlockInfoGot(
                BikeInfo(
                    data.bikeId,
                    data.bikeType,
                    location.latitude,
                    location.longitude,
                    OperationType.LITE.value,
                    null
                ),
                null
            )
        )
        // These read the provider's latest fix, which can differ from the session's location. If
        // there is no fix yet, the null coordinate becomes the string "null".
        val lat = LocationServices.locationProvider.locationStream.getValue()?.latitude.toString()
        val lng = LocationServices.locationProvider.locationStream.getValue()?.longitude.toString()
        val map = mapOf("lat" to lat, "lng" to lng)
        EventReporter.trackUnlockLocation(data.orderId, map)
        if (bikeParam.isNearbyUnlock) {
            EventReporter.trackBluetoothRequest("GEEK_CONNECTION_UNLOCK_RESULT", data.orderId)
        }
        // Starts the Bluetooth exchange as its own subscription, so the lock can be reached while
        // the status is polled. This call does not depend on the returned stream being subscribed.
        checkBleData(data)
        // fromIntercept is false, so the v3 status endpoint with requestId is used, and an expired
        // window turns into TimeoutException. data.forceBluetooth fills the freeTime slot, so a
        // value of 1 logs biketype 0.
        return awaitUnlockResult(
                data.orderId,
                data.bikeId,
                data.bikeType,
                false,
                data.forceBluetooth,
                bikeParam.requestId
            )
            .map<UnlockProgress> { it }
            .doOnSuccess {
                Timber.d("ZallerexMqtt:subscribe mqtt lock")
                // Once the lock reports unlocked, the code starts listening for the "locked"
                // topic, which marks the end of the ride.
                api.cacheCompletable(MqttManager.subscribe("locked"))
            }
            .doOnSubscribe {
                Timber.d("ZallerexMqtt:subscribe mqtt unlock")
                // The "unlocked" topic is subscribed when the polling stream is subscribed, so the
                // MQTT signals that awaitUnlockResult filters for can arrive while it waits.
                api.cacheCompletable(MqttManager.subscribe("unlocked"))
            }
            .doOnDispose {
                Timber.d("ZallerexMqtt:unsubscribe mqtt unlock")
                // Only the "unlocked" topic is dropped on dispose. The "locked" subscription made
                // on success stays in place.
                api.cacheCompletable(MqttManager.unsubscribe("unlocked"))
            }
            .toObservable()
            .startWith(infoEvent)
    }

    /**
     * When interception is off, the caller gets NotSupportUnlock and only the info event follows.
     * When it is on, the code waits for the SpockConfirm signal, unlocks through unlockSpock.do
     * and then polls the status.
     */
    private fun signalUnlockInterception(
        response: UnlockResponse,
        infoEvent: Observable<UnlockProgress.UnlockInfoGot>
    ): Observable<UnlockProgress> {
        val info = response.data
        // The info event is emitted only after the NotSupportUnlock signal completes, and nothing
        // else follows, so this branch never produces UnlockFinished.
        if (!ServiceLocator.getService().config.isInterceptEnabled()) {
            return signal(UnlockEvent.NotSupportUnlock(info)).toObservable().flatMap<UnlockProgress> {
                infoEvent
            }
        } else
            return signal(UnlockEvent.SpockConfirm(info)).toObservable().flatMap {
                requestUnlock(info).doOnError {
                    if (it is ApiStatusCodeException)
                        // Code 674 tells the caller this bike cannot be unlocked this way. The
                        // error still flows on to the subscriber.
                        if (it.code == 674)
                            signal(UnlockEvent.SpockNotSupportUnlock(info))
                }.flatMap { unlockResponse ->
                    if (unlockResponse.data.isOpsFee == 1) {
                        signal(UnlockEvent.UnlockMessage(info))
                    }
                    val data = unlockResponse.data
                    // The Bluetooth request parameters are reported fire-and-forget through
                    // cacheCompletable, so polling does not wait for this report.
                    api.cacheCompletable(
                        reportBleRequest(
                            BLERequestParams(
                                data.orderId,
                                data.bikeId,
                                location.latitude,
                                location.longitude,
                                data.btMacAddress,
                                data.btCommand,
                                "1"
                            )
                        )
                    )
                    // fromIntercept is true here, so the status comes from lockstatusv2.do and the
                    // NoSuchElementException from an expired window is passed on as it is.
                    awaitUnlockResult(
                        unlockResponse.data.orderId,
                        unlockResponse.data.bikeId,
                        unlockResponse.data.bikeType,
                        true,
                        requestId = bikeParam.requestId
                    ).map<UnlockProgress> { it }
                }.toObservable()
                    .startWith(
                        infoEvent.map {
                            // The info event is rebuilt for this path. The bike type is forced to
                            // SPOCK, battery details are added, and a null remainMileagePurepower
                            // becomes 0. The discount icon from the unlock info is kept only when
                            // the first event already had EBIKE_DISCOUNT_BIKE.
                            UnlockProgress.UnlockInfoGot(
                                BikeInfo(
                                    it.bikeInfo.id,
                                    BikeType.SPOCK,
                                    it.bikeInfo.location.latitude,
                                    it.bikeInfo.location.longitude,
                                    if (it.bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) info.discountIconType else OperationType.SPOCK.value,
                                    BatteryInfo(
                                        info.batteryDisplayFlag,
                                        info.batteryPowerPercentage,
                                        info.remainMileagePurepower ?: 0,
                                        info.batteryPowerIndex
                                    )
                                ),
                                it.prizeInfo
                            )
                        }
                    )
            }
    }

    /**
     * Succeeds when the SDK reports the device at the order's MAC address. Fails with the SDK's
     * timer code if the device is not found within 25000 ms. While it runs, SDK log entries are
     * turned into analytics events.
     */
    private fun scanBleDevice(data: UnlockData): Single<Unit> {
        return Single.create<Unit> { emitter ->
            BleSdk.stopScan()
            logCallback?.invoke(BleUnlockLogEntry.START_BLUETOOTH_SCAN_START, data.orderId)
            BleSdk.reportEvent(object : LogListener<LogEntry> {
                override fun onEvent(entry: LogEntry) {
                    // New-style scan entries become page events, and only SCAN_FAILURE also
                    // carries the SYSTEM_FAILURE reason and the entry content. Other entries are
                    // reported as Bluetooth responses.
                    if (entry.isNewScanEventLog()) {
                        if (entry == LogEntry.SCAN_FAILURE) {
                            EventReporter.trackPageEvent(
                                "SCAN_FAILURE",
                                data.orderId,
                                data.bikeId,
                                "SYSTEM_FAILURE",
                                entry.entryContent
                            )
                        } else {
                            EventReporter.trackPageEvent(entry.entryName, data.orderId, data.bikeId)
                        }
                    } else {
                        if (entry.isRequest()) {
                            if (entry != LogEntry.START_BLUETOOTH_SCAN_START && entry != LogEntry.BLUETOOTH_STATUS
                                && entry != LogEntry.BLUETOOTH_STATUS_FAILED
                            ) {
                                EventReporter.trackBluetoothResponse(
                                    entry.entryName,
                                    entry.entryContent,
                                    data.orderId,
                                    data = data
                                )
                            } else {
                                // Scan start and Bluetooth status entries also carry the location
                                // permission, the location switch and the whitelist flag, each
                                // reported as "1" or "0".
                                val locationAccessOpen = AppContext.get().hasLocationPermission
                                val locationOpen = AppContext.get().isLocationEnable()
                                val whitelistDevice = DeviceWhitelist.isWhitelistDevice()
                                val map: MutableMap<String, String> = HashMap()
                                map["is_location_access_open"] = BooleanToInt.toInt(locationAccessOpen).toString()
                                map["is_location_open"] = BooleanToInt.toInt(locationOpen).toString()
                                map["is_whitelist_device"] = BooleanToInt.toInt(whitelistDevice).toString()
                                if (entry == LogEntry.BLUETOOTH_STATUS || entry == LogEntry.BLUETOOTH_STATUS_FAILED) {
                                    // A renewed order reporting its own id has no previous order
                                    if (renewOrderId == data.orderId) {
                                        renewOrderId = ""
                                    }
                                    // The old order id field is "" when there is no renewal, and
                                    // also after the check above cleared it. For example, with
                                    // renewOrderId "A" and orderId "A" the field is ""; with "A"
                                    // and "B" it is "A".
                                    map["unlockpkg_renew_old_orderid"] = renewOrderId ?: ""
                                    map["macaddress"] = data.macAddress
                                    // The MAC address is sent as received, together with whether
                                    // BleUtil accepts its format, so a malformed address can be
                                    // told apart from a device that was not found.
                                    map["is_macaddress_legal"] =
                                        BooleanToInt.toInt(BleUtil.isValidMac(data.macAddress)).toString()
                                }
                                EventReporter.trackBluetoothResponse(
                                    entry.entryName,
                                    entry.entryContent,
                                    data.orderId,
                                    map,
                                    data
                                )
                            }
                        } else {
                            EventReporter.trackBluetoothResponse(
                                entry.entryName,
                                entry.entryContent,
                                data.orderId,
                                data
                            )
                        }
                        // Both finish-failure entries are also counted as SCAN_TIMEOUT. NO_DEVICE
                        // means nothing was found, and NO_TARGET_DEVICE means devices were found
                        // but not the one with this MAC.
                        if (entry == LogEntry.FINISH_BLUETOOTH_DEVICE_NONE) {
                            EventReporter.trackPageEvent(
                                "SCAN_TIMEOUT",
                                data.orderId,
                                data.bikeId,
                                "NO_DEVICE",
                                extraInfo = BleSdk.getExtraInfo()
                            )
                        } else if (entry == LogEntry.FINISH_BLUETOOTH_DEVICE_FAILED) {
                            EventReporter.trackPageEvent(
                                "SCAN_TIMEOUT",
                                data.orderId,
                                data.bikeId,
                                "NO_TARGET_DEVICE",
                                extraInfo = BleSdk.getExtraInfo()
                            )
                        }
                    }
                }
            })
            BabelEventLogger.logInfo(
                "zallerex_bluetooth_unlock_v2",
                "START_BLUETOOTH_SCAN",
                mapOf(
                    "zallerex_action_name" to "START_BLUETOOTH_SCAN",
                    "zallerex_status_code" to "0",
                    "zallerex_orderid" to data.orderId,
                    "zallerex_lock_type" to "1",
                    "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                    "zallerex_biketype" to data.babelBikeType
                )
            )
            // The 25000 ms limit is the SDK's own timer. When it fires, the SDK calls onTimer, and
            // that failure reaches checkBleData as a BleUnlockException.
            BleSdk.connectMacWithTimeout(data.macAddress, 25000, object : DataCallback<Any> {
                override fun onData(o: Any?) {
                    EventReporter.trackBluetoothResponse(
                        "FINISH_BLUETOOTH_DEVICE",
                        "",
                        data.orderId,
                        data
                    )
                    logCallback?.invoke(BleUnlockLogEntry.FINISH_BLUETOOTH_DEVICE, data.orderId)
                    EventReporter.trackPageEvent(
                        "FIND_TARGET_DEVICE",
                        data.orderId,
                        data.bikeId,
                        extraInfo = BleSdk.getExtraInfo()
                    )
                    // The emitter is completed only after the success events are logged. The event
                    // logger's FINISH_BLUETOOTH_DEVICE entry is written in prepareUnlock.
                    emitter.onSuccess(Unit)
                }

                override fun onTimer(failResponse: TimerEvent) {
                    // The error is emitted before logCallback runs, so the SCAN_FAILURE step is
                    // logged even though the Single has already failed.
                    emitter.onError(
                        BleUnlockException(
                            failResponse.code,
                            "Scan ble failed!"
                        )
                    )
                    logCallback?.invoke(BleUnlockLogEntry.SCAN_FAILURE, data.orderId)
                }
            })
        }
    }

    /**
     * Writes the server's ack bytes to the lock through one of two SDK calls, chosen by
     * needResponse. Only when the SDK timer fires does it fail, with the SDK's code.
     */
    private fun sendAck(data: UnlockData, info: BluetoothAckInfo, needResponse: Boolean = true): Single<Unit> {
        return Single.create { emitter ->
            val send = if (needResponse) BleSdk::subscribeTxRecordFiltered else BleSdk::unsubscribeTxRecordFiltered
            send(data.macAddress, info.ackData.data, object : ValueCallback2<TxRecType> {
                override fun onResult(o: TxRecType?) {
                    emitter.onSuccess(Unit)
                }

                override fun onTimer(failResponse: TimerEvent) {
                    emitter.onError(BleUnlockException(failResponse.code, "Send ble ack failed!"))
                }
            })
        }
    }

    /**
     * Waits on the lock's channel after the unlock data is written. Only UPLOAD_DATA completes the
     * Single. DATA_DELIVERED only records that the request was sent, and every other type is
     * ignored. If neither arrives before the SDK timer fires, the result is "No ble unlock
     * response!".
     */
    private fun receiveLockData(data: UnlockData, startTime: Long): Single<TxRecType> {
        return Single.create { emitter ->
            BleSdk.subscribeTxRecordFiltered(
                data.macAddress,
                data.data,
                object : ValueCallback2<TxRecType> {
                    override fun onResult(type: TxRecType?) {
                        when (type) {
                            TxRecType.UPLOAD_DATA -> {
                                // Success is emitted before the logging, so the ack chain in
                                // prepareUnlock can begin while these events are still being
                                // written.
                                emitter.onSuccess(type)
                                EventReporter.trackBluetoothResponse(
                                    "FINISH_RECEIVE_UNLOCK_REPLY",
                                    "",
                                    data.orderId,
                                    data
                                )
                                logCallback?.invoke(BleUnlockLogEntry.FINISH_RECEIVE_LOCK_DATA, data.orderId)
                                BabelEventLogger.logInfo(
                                    "zallerex_bluetooth_unlock_v2",
                                    "FINISH_RECEIVE_UNLOCK_REPLY",
                                    mapOf(
                                        "zallerex_action_name" to "FINISH_RECEIVE_UNLOCK_REPLY",
                                        "zallerex_status_code" to "0",
                                        "zallerex_orderid" to data.orderId,
                                        "zallerex_lock_type" to "1",
                                        "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                                        "zallerex_biketype" to data.babelBikeType,
                                        "zallerex_scan_encode_time" to System.currentTimeMillis() - startTime
                                    )
                                )
                            }
                            TxRecType.DATA_DELIVERED -> {
                                EventReporter.trackBluetoothResponse(
                                    "FINISH_SEND_UNLOCK_REQUEST",
                                    "",
                                    data.orderId,
                                    data = data
                                )
                                logCallback?.invoke(BleUnlockLogEntry.FINISH_SEND_UNLOCK_REQUEST, data.orderId)
                                BabelEventLogger.logInfo(
                                    "zallerex_bluetooth_unlock_v2",
                                    "FINISH_SEND_UNLOCK_REQUEST",
                                    mapOf(
                                        "zallerex_action_name" to "FINISH_SEND_UNLOCK_REQUEST",
                                        "zallerex_status_code" to "0",
                                        "zallerex_orderid" to data.orderId,
                                        "zallerex_lock_type" to "1",
                                        "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                                        "zallerex_biketype" to data.babelBikeType,
                                        "zallerex_scan_encode_time" to System.currentTimeMillis() - startTime
                                    )
                                )
                            }
                            TxRecType.AWAKE_LOCK -> {
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onTimer(result: TimerEvent) {
                        emitter.onError(
                            BleUnlockException(
                                result.code,
                                "No ble unlock response!"
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Sends the lock's reply, as produced by getBtData, to the server. The server answers with the
     * ack bytes that sendAck writes back to the lock.
     */
    private fun postAcceptCommand(data: UnlockData, type: TxRecType): Single<BluetoothAckInfo> {
        return api.http.ioRequest(
            "/api/v2/rentmgr/acceptcommand.do",
            MapBuilder.buildMap(
                "userid", userId,
                "bikeid", data.bikeId,
                "orderid", data.orderId,
                "btdata", type.getBtData(),
                "latitude", location.latitude,
                "longitude", location.longitude
            ),
            BluetoothAckInfo
        )
    }

    /**
     * isRenew receives awaitUnlockResult's fromIntercept flag. The windmill v2 endpoint returns
     * only a status, so the second field is "". The v3 endpoint takes requestId and returns the
     * full LockStatusInfo.
     */
    private fun fetchLockStatus(isRenew: Boolean, bikeId: String, requestId: String): Single<LockStatusInfo> {
        return if (isRenew)
            api.http.ioRequest(
                "/api/windmill/rentmgr/lockstatusv2.do",
                MapBuilder.buildMap(
                    "userid", userId,
                    "bikecode", bikeId
                ),
                LockStateApiResponse
            ).map { LockStatusInfo(it.data.status, "") }
        else
            api.http.ioRequest(
                "/api/v3/trip/unlock/lockstatus",
                MapBuilder.buildMap(
                    "userId", userId,
                    "bikeId", bikeId,
                    "requestId", requestId
                ),
                LockStatusResponse
            ).map { it.data }
    }

    /**
     * Called when the Bluetooth exchange fails. The request, order and bike ids go to the server
     * with the failure's code, and the code is 0 when e1 is null.
     */
    private fun reportReplenish(data: UnlockData, e1: BleUnlockException?): Single<Unit> {
        return api.http.ioRequest(
            "/api/v3/trip/unlock/replenish",
            api.signParams(
                MapBuilder.buildMap(
                    "bikeId", data.bikeId,
                    "orderId", data.orderId,
                    "requestId", bikeParam.requestId,
                    "errorCode", e1?.errorCode ?: 0
                )
            ),
            d.d()
        ).map { Unit }
    }

    /**
     * The unlock request for the intercept path, keyed by the bike id from the earlier response.
     * protocolId comes from the protocol model of that response.
     */
    private fun requestUnlock(info: UnlockInfo): Single<UnlockResponse> {
        return api.http.ioRequest(
            "/api/windmill/rentmgr/unlockSpock.do",
            api.signParams(
                MapBuilder.buildMap(
                    "userid", userId,
                    "bikecode", info.bikeId,
                    "longitude", location.longitude,
                    "latitude", location.latitude,
                    "bycode", bikeParam.byCode,
                    "protocolId", info.protocolModel.unlockProtocolId
                )
            ),
            UnlockResponse
        )
    }

    /**
     * Built inside cacheSingleByKey under the key "rentmgr/unlockBike.do". btEnabled is 1 only
     * when a default adapter exists and is enabled, so a device with no adapter sends 0. An empty
     * warn list joins to "", which takeUnless turns into null.
     */
    private fun buildUnlockRequest(warnMessages: List<WarnMessage>): Single<UnlockResponse> {
        return api.cacheSingleByKey("rentmgr/unlockBike.do") {
            val http = api.http
            val params = api.signParams(
                MapBuilder.buildMap(
                    "btEnabled", BooleanToInt.toInt(BluetoothAdapter.getDefaultAdapter()
                        ?.isEnabled == true),
                    "userid", userId,
                    "bikecode", bikeParam.bikeCode,
                    "channel", 2,
                    "latitude", location.latitude,
                    "longitude", location.longitude,
                    "citycode", api.currentCityCode,
                    "bycode", bikeParam.byCode,
                    "mode", bikeParam.mode,
                    "lockCheck", LockCheckConfig.lockCheck(),
                    "warnCodes", warnMessages.map { it.warnCode }.joinToString(",")
                        .takeUnless { it.trim().isEmpty() },
                    "confirmFrom", (if (this@BleUnlockSession.confirmFrom) 1 else 0)
                )
            )
            // The reqsrc header is derived from bikeParam.unlockFrom by UnlockSource.reqSrcOf.
            val headers = MapBuilder.buildMap(
                "reqsrc", UnlockSource.reqSrcOf(bikeParam.unlockFrom)
            )
            http.ioRequest(
                "/api/v2/rentmgr/unlockBike.do",
                params,
                UnlockResponse,
                headers
            )
        }
    }

    /**
     * With no MAC address, the code only reports code 20001 and skips the Bluetooth exchange.
     * Otherwise it runs prepareUnlock, and any failure there is replaced by a replenish report. A
     * failure that is not a BleUnlockException is wrapped with code 9.
     */
    private fun checkBleData(data: UnlockData) {
        if (data.macAddress.isEmpty()) {
            EventReporter.trackBluetoothResponse(
                "GET_BLUETOOTH_DATA",
                "20001",
                data.orderId,
                data
            )
        } else {
            prepareUnlock(data)
                .onErrorResumeNext { e: Throwable ->
                    reportReplenish(data, e as? BleUnlockException ?: BleUnlockException(9, "Ble unknown error!", e))
                }
                .subscribe({
                    // Runs after prepareUnlock succeeds, or after the replenish report succeeds.
                    // It waits for another UPLOAD_DATA from the lock, forwards it to the server,
                    // writes the ack with needResponse false and refreshes the riding state.
                    // Errors end as Unit.
                    api.cacheSingle(
                        waitForBleLockData()
                            .flatMap { postAcceptCommand(data, it) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .observeMainSingle()
                            .flatMap { ackInfo -> sendAck(data, ackInfo, false) }
                            .doOnSuccess { ebikeRidingApi.refreshRidingState() }
                            .onErrorReturn { Unit }
                    )
                }, { })
        }
    }

    /**
     * The step chain needs API 18 or later; below that it fails at once with 10001. Empty unlock
     * data fails with 30001 after reporting it. The remaining steps run only when neither check
     * trips.
     */
    private fun prepareUnlock(data: UnlockData): Single<Unit> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return Single.error(BleUnlockException(10001, "Ble not support!"))

        if (data.data.isEmpty()) {
            EventReporter.trackBluetoothResponse(
                "GET_BLUETOOTH_DATA",
                "30001",
                data.orderId,
                data
            )
            return Single.error(BleUnlockException(30001, "No ble unlock data!"))
        }
        EventReporter.trackBluetoothResponse(
            "GET_BLUETOOTH_DATA",
            "",
            data.orderId,
            data
        )
        logCallback?.invoke(BleUnlockLogEntry.GET_BLUETOOTH_DATA, data.orderId)
        // Every zallerex_scan_encode_time value in this flow is measured from this moment.
        val startTime = System.currentTimeMillis()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        BabelEventLogger.logInfo(
            "zallerex_bluetooth_unlock_v2",
            "BLUETOOTH_STATUS",
            mapOf(
                "zallerex_action_name" to "BLUETOOTH_STATUS",
                "zallerex_status_code" to if (adapter?.isEnabled == true) "0" else "40001",
                "zallerex_orderid" to data.orderId,
                "zallerex_lock_type" to "1",
                "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                "zallerex_biketype" to data.babelBikeType
            )
        )
        if (adapter?.isEnabled == true) {
            logCallback?.invoke(BleUnlockLogEntry.BLUETOOTH_OPEN, data.orderId)
        }
        // The SDK's ready flag is reset and the SDK initialised before each scan. These calls act
        // on shared SDK state, so a second session running at the same time would be affected.
        BleUtil.setReady(false)
        BleManager.initBleSdk()
        // scan -> connect -> hand shake -> send unlock data and forward the lock's reply to the server
        return scanBleDevice(data)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                BabelEventLogger.logInfo(
                    "zallerex_bluetooth_unlock_v2",
                    "FINISH_BLUETOOTH_DEVICE",
                    mapOf(
                        "zallerex_action_name" to "FINISH_BLUETOOTH_DEVICE",
                        "zallerex_status_code" to "0",
                        "zallerex_orderid" to data.orderId,
                        "zallerex_lock_type" to "1",
                        "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                        "zallerex_biketype" to data.babelBikeType,
                        "zallerex_scan_encode_time" to System.currentTimeMillis() - startTime
                    )
                )
                // Each connect attempt gets 15 s. Only a timeout is retried, and only once, so the
                // connect can take up to about 30 s. Any SDK failure goes straight to doOnError
                // with code 60001.
                connectAndUnlock(data)
                    .timeout(15L, TimeUnit.SECONDS)
                    .retry(1L) { it is TimeoutException }
                    .doOnError {
                        EventReporter.trackBluetoothResponse(
                            "FINISH_CONNECT_BLUETOOTH_DEVICE",
                            "60001",
                            data.orderId,
                            data
                        )
                    }
                    .doOnSuccess {
                        EventReporter.trackBluetoothResponse(
                            "FINISH_CONNECT_BLUETOOTH_DEVICE",
                            "",
                            data.orderId,
                            data
                        )
                        BabelEventLogger.logInfo(
                            "zallerex_bluetooth_unlock_v2",
                            "FINISH_CONNECT_BLUETOOTH_DEVICE",
                            mapOf(
                                "zallerex_action_name" to "FINISH_CONNECT_BLUETOOTH_DEVICE",
                                "zallerex_status_code" to "0",
                                "zallerex_orderid" to data.orderId,
                                "zallerex_lock_type" to "1",
                                "zallerex_unlock_method" to if (BleManager.isSwitchNewBleSDK) 21 else 20,
                                "zallerex_biketype" to data.babelBikeType
                            )
                        )
                        logCallback?.invoke(BleUnlockLogEntry.FINISH_CONNECT_BLUETOOTH_DEVICE, data.orderId)
                    }
            }
            .delay(BleManager.stepDelayMillis, TimeUnit.MILLISECONDS)
            .flatMap {
                // Before the handshake, the chain waits BleManager.stepDelayMillis after
                // connecting. Here retry comes before timeout, so any error is retried once and
                // the 5 s limit covers both attempts together. The error code is taken from a
                // BleUnlockException, and any other error reports 90001.
                handshake(data)
                    .retry(1L)
                    .timeout(5L, TimeUnit.SECONDS)
                    .doOnError { e ->
                        EventReporter.trackBluetoothResponse(
                            "FINISH_HAND_SHAKE",
                            (e as? BleUnlockException)?.errorCode?.toString() ?: "90001",
                            data.orderId,
                            data
                        )
                    }
                    .doOnSuccess {
                        EventReporter.trackBluetoothResponse(
                            "FINISH_HAND_SHAKE",
                            "",
                            data.orderId,
                            data
                        )
                    }
            }
            .delay(BleManager.stepDelayMillis, TimeUnit.MILLISECONDS)
            .flatMap {
                // The step succeeds as soon as the lock's UPLOAD_DATA arrives. Forwarding to the
                // server and writing the ack run as a side chain through cacheSingle, so
                // prepareUnlock does not wait for them. Their errors are reported as 130001 or
                // 140001 and then turned into Unit.
                receiveLockData(data, startTime).doOnSuccess { type ->
                    api.cacheSingle(
                        postAcceptCommand(data, type)
                            .observeMainSingle()
                            .doOnError {
                                EventReporter.trackBluetoothResponse(
                                    "FINISH_RECEIVE_ACK",
                                    "130001",
                                    data.orderId,
                                    data = data
                                )
                            }
                            .flatMap { ackInfo ->
                                EventReporter.trackBluetoothResponse(
                                    "FINISH_RECEIVE_ACK",
                                    "",
                                    data.orderId,
                                    data
                                )
                                logCallback?.invoke(BleUnlockLogEntry.FINISH_RECEIVE_UNLOCK_ACK_DATA, data.orderId)
                                sendAck(data, ackInfo)
                                    .doOnSuccess {
                                        EventReporter.trackBluetoothResponse(
                                            "FINISH_SEND_ACK",
                                            "",
                                            data.orderId,
                                            data = data
                                        )
                                        logCallback?.invoke(BleUnlockLogEntry.FINISH_SEND_ACK_DATA_TO_LOCK, data.orderId)
                                    }
                                    .doOnError {
                                        EventReporter.trackBluetoothResponse(
                                            "FINISH_SEND_ACK",
                                            "140001",
                                            data.orderId,
                                            data = data
                                        )
                                    }
                            }
                            .onErrorReturn { Unit }
                    )
                }.map { Unit }
            }
    }

    /**
     * Completes only on an UPLOAD_DATA result and ignores every other type. If the SDK timer fires
     * first, it fails with "No ble lock data!" and the SDK's code.
     */
    private fun waitForBleLockData(): Single<TxRecType> {
        return Single.create { emitter ->
            BleSdk.removeTxRecordListener(object : ValueCallback2<TxRecType> {
                override fun onResult(type: TxRecType?) {
                    if (type == TxRecType.UPLOAD_DATA) {
                        emitter.onSuccess(type)
                    }
                }

                override fun onTimer(result: TimerEvent) {
                    emitter.onError(BleUnlockException(result.code, "No ble lock data!"))
                }
            })
        }
    }

    private fun awaitUnlockResult(
        orderId: String,
        bikeId: String,
        bikeType: BikeType,
        fromIntercept: Boolean = false,
        freeTime: Int? = 0,
        requestId: String,
    ): Single<UnlockProgress.UnlockFinished> {
        // Ticks fire every 3 s, from 45 / 15. Over the 45 s window that gives about 15 polls, not
        // counting extra polls from push or MQTT.
        val ticks = Observable.interval(POLL_TIMEOUT_SEC / 15L, TimeUnit.SECONDS)
            .map<LockStatusSignal> { LockStatusSignal.Tick }
        val pushes = api.pushClient.messages
            .filter(PushAckPredicate)
            .map<LockStatusSignal> { LockStatusSignal.Push }
        // The MQTT switch is read once when the method runs. If it is off, only ticks and pushes
        // can trigger a poll.
        val mqttEnabled = ExpFeatures.isUseMqtt
        val mqttSignals = MqttManager.observeMessages()
            .filter { it.topic == "unlocked" }
            .map<LockStatusSignal> { LockStatusSignal.Mqtt }
        // poll periodically, and also check at once on a push or mqtt notice, for at most POLL_TIMEOUT_SEC
        val signals = Observable.merge(ticks, pushes)
            .mergeWith(ObservableSource<LockStatusSignal> { observer ->
                if (mqttEnabled) mqttSignals.subscribe(observer)
                else Observable.empty<LockStatusSignal>().subscribe(observer)
            })
            .take(POLL_TIMEOUT_SEC, TimeUnit.SECONDS)
        // Both UnlockFinished and the failure log measure elapsed time from here.
        val startTime = System.currentTimeMillis()
        EventReporter.trackUnlockSchedule("START", orderId)
        // biketype is logged as 0 only when freeTime is exactly 1. A null freeTime, or any other
        // value, logs bikeType.value.
        BabelEventLogger.logInfo(
            "zallerex_unlock_event_v2",
            "",
            mapOf(
                "zallerex_action_name" to "UnlockStart",
                "zallerex_biketype" to if (freeTime == null || freeTime != 1) bikeType.value else 0
            )
        )
        // Each signal starts its own status request, so requests can overlap. The first response
        // reporting unlocked wins, and firstOrError then disposes the rest. For example, a push at
        // 1.2 s whose fetch reports unlocked gives UnlockFinished with about 1200 ms, before the
        // first tick at 3 s. If the window closes with no unlocked status, firstOrError raises
        // NoSuchElementException, which becomes TimeoutException only on the non-intercept path.
        return signals.flatMap { unlockMessage ->
            fetchLockStatus(fromIntercept, bikeId, requestId).toObservable().map { unlockMessage to it }
        }
            .filter { it.second.isUnlocked }
            .firstOrError()
            .map { UnlockProgress.UnlockFinished(it.second, System.currentTimeMillis() - startTime) }
            .mapError { error ->
                if (!fromIntercept && error is NoSuchElementException) TimeoutException() else error
            }
            .doOnError {
                // Logs every failure, including a window that expired and an error from a status
                // request. A failed request ends the wait at once, because the error is not
                // retried.
                BabelEventLogger.logInfo(
                    "zallerex_unlock_event_v2",
                    "",
                    mapOf(
                        "zallerex_action_name" to "UnlockFail",
                        "zallerex_orderid" to orderId,
                        "zallerex_bikeid" to bikeId,
                        "zallerex_biketype" to if (freeTime == null || freeTime != 1) bikeType.value else 0,
                        "zallerex_unlock_time" to System.currentTimeMillis() - startTime
                    )
                )
            }
    }

    /**
     * Sends the connect command to the lock at the MAC address. The SDK calls onResult on success
     * and onTimer on failure. prepareUnlock adds the 15 s timeout and the single retry.
     */
    private fun connectAndUnlock(data: UnlockData): Single<Unit> {
        return Single.create<Unit> { emitter ->
            BleSdk.sendCommand(data.macAddress, object : ConnValueCallback<Any> {
                override fun onResult(o: Any?) {
                    emitter.onSuccess(Unit)
                }

                override fun onTimer(failResponse: TimerEvent) {
                    emitter.onError(BleUnlockException(failResponse.code, "Connect ble failed!"))
                }
            })
        }
            .doOnSubscribe { Timber.d("connect ble device") }
            .doOnError { Timber.d("connect ble device failed") }
    }

    /**
     * Opens the notification channel on the lock. Any result completes the handshake, and the SDK
     * timer fails it with the SDK's code.
     */
    private fun handshake(data: UnlockData): Single<Unit> {
        return Single.create { emitter ->
            BleSdk.subscribe(data.macAddress, object : ValueCallback2<TxRecType> {
                override fun onResult(o: TxRecType?) {
                    emitter.onSuccess(Unit)
                }

                override fun onTimer(failResponse: TimerEvent) {
                    emitter.onError(BleUnlockException(failResponse.code, "Ble hand shake failed!"))
                }
            })
        }
    }

    /**
     * Releases the shared SDK when the session ends. Any exception from release is ignored, so it
     * is fine to call this even if no scan ever ran.
     */
    fun stop() {
        try {
            BleSdk.release()
        } catch (e: Exception) {
        }
    }
}
