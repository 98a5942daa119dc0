/*
 * Holds the current trip's id, status, detail and driver position in two observable holders, and
 * drives periodic polling through a StateRefresher. Status updates from polling or other callers
 * enter through updateTripState, which compares them with the held state. Changes usually go to
 * loadTripDetail, which pauses polling, fetches the detail, and lets notifyTripDetail merge the
 * result into the holder. The observer installed by create calls resumeRefresh whenever the holder
 * notifies it, restarting or stopping both pollers according to the new status. create must run
 * before any polling can start, and destroy resets everything.
 */
package com.zallerex.mobikeapp.car.trip.state

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.DriverLocationBean
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.TripStatusBean
import com.zallerex.mobikeapp.car.data.ObservableValue
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber
import java.util.Observer

/**
 * 管理行程的生命周期
 * 管理的数据包括：
 * 1. 订单id
 * 2. 订单状态
 * 3. 订单详情
 * 4. 司机位置信息
 *
 * 处理以下事件：
 * - 主动拉取 订单详情
 * - 主动拉取 订单状态
 * - 被动接收 订单状态
 * - 被动接收 司机位置信息
 */
object TripStateManager {

    /**
     * 用于服务层与页面层的交互
     */
    private val tripStateHolder = ObservableValue<TripStateData?>()

    /**
     * 正在行程的司机实时位置
     */
    val locationHolder = ObservableValue<LocationPoint?>()

    /**
     * 订单状态与司机位置的定时拉取
     */
    private val refreshWorker = StateRefresher()

    /**
     * Both startStateRefresh and startDriverRefresh return early while this is false, so no
     * polling runs before create or after destroy.
     */
    private var created = false

    private var started = false

    /**
     * Returns the same private holder instance, so callers can observe it directly.
     */
    val tripState get() = tripStateHolder

    /**
     * Any earlier observer is removed first, so repeated create calls leave exactly one observer
     * on the holder.
     */
    fun create() {
        created = true
        stateObserver?.let {
            tripStateHolder.deleteObserver(it)
        }
        // Passing true makes the state poller fetch immediately after each notified change, not
        // only after the first interval.
        stateObserver = tripStateHolder.observe {
            resumeRefresh(true)

            if (!(started && created)) {
                Timber.d("refresh not started: $started, created: $created")
            }
        }
    }

    /**
     * created is cleared before clearTripData, so the null-state notification it triggers cannot
     * restart a poller.
     */
    fun destroy() {
        created = false
        clearTripData()
        // stop trip refresh
        refreshWorker.stopTripRefresh()
        refreshWorker.stopDriverRefresh()

        // clear observers
        tripStateHolder.clearObservers()
        locationHolder.clearObservers()
        // Nulling the reference stops a later create from trying to remove an observer that
        // clearObservers already dropped.
        stateObserver?.let {
            tripStateHolder.deleteObserver(it)
            stateObserver = null
        }
    }

    /**
     * Kept so create and destroy can remove exactly the observer they registered.
     */
    private var stateObserver: Observer? = null

    fun start() {
        started = true
        // Passes false, so resuming restarts the poller without forcing an immediate state fetch.
        resumeRefresh(false)
    }

    fun stop() {
        started = false
        pauseRefresh()
    }

    /**
     * 清除行程数据
     */
    fun clearTripData() {
        Timber.d("clear trip data")
        tripStateHolder.setValue(null)
        locationHolder.setValue(null)
        stopStateRefresh()
        stopDriverRefresh()
    }

    /**
     * 更新行程状态
     */
    fun updateTripState(status: Int, tripId: String, tripDetail: TripDetailBean? = null) {
        // For example, with held (status 2, "A"): (2, "A") changes nothing and only fetches the
        // detail if none is held; (3, "A") without a detail reuses the held detail; (3, "B") uses
        // only the detail passed in.
        val oldValue = tripStateHolder.getValue()
        val sameTripId = oldValue?.tripId == tripId
        // A missing held value counts as a state change, so the first update for a trip always
        // goes through onTripStateChanged.
        val sameTripState = oldValue != null && (oldValue.status == status)

        if (!sameTripId || !sameTripState) {
            var finalTripDetail = tripDetail
            if (finalTripDetail == null && (sameTripId && oldValue != null)) {
                finalTripDetail = oldValue.data
            }
            onTripStateChanged(oldValue?.status, status, tripId, finalTripDetail)
        } else {
            Timber.d("trip state not changed ${oldValue?.status} -> $status, $tripId")

            // 行程状态没变化
            if (tripStateHolder.getValue()?.data == null) {
                loadTripDetail(tripId, status)
            }
        }
    }

    private fun onTripStateChanged(
            oldState: Int?,
            newState: Int,
            tripId: String,
            tripDetail: TripDetailBean?
    ) {
        Timber.d("trip state changed $oldState -> $newState")
        // Only STATUS_NONE is saved directly with the given detail; every other status is routed
        // to loadTripDetail, which refetches the detail and ignores the tripDetail argument.
        if (isStateChangeNeeded(newState)) {
            loadTripDetail(tripId, newState)
        } else {
            saveTripState(TripStateData(newState, tripId, tripDetail, oldState))
        }
    }

    /**
     * 决定是否请求详情
     * @return true 需要请求，false 不需要请求
     */
    private fun isStateChangeNeeded(i: Int): Boolean {
        // 有些状态不用请求详情
        if (i == TripConstants.STATUS_NONE) {
            return false
        }

        // Both branches return true, so the held data does not affect the result.
        return if (tripStateHolder.getValue()?.data == null) {
            true
        } else {
            true
        }
    }

    /**
     * 保存 Trip 状态
     */
    private fun saveTripState(b: TripStateData) {
        Timber.d("save and notify trip state old: ${tripStateHolder.getValue()?.status} , new: ${b.status}， status:${b.data?.status}")
        // 更新通知
        tripStateHolder.setValue(b)
    }

    fun loadTripDetail(orderId: String, tripStatus: Int?) {
        Timber.d("load trip detail and notify")
        // A null argument falls back to the held status, which notifyTripDetail uses if the
        // request fails.
        val status = tripStatus ?: tripStateHolder.getValue()?.status
        // Both pollers stay stopped while the request is pending; they restart only when
        // notifyTripDetail writes the holder and the observer runs resumeRefresh.
        pauseRefresh()
        fetchTripDetail(orderId, object : TripDetailListener {
            override fun onLoading(loading: Boolean) {

            }

            override fun onError(code: Int) {
                // Null data lets notifyTripDetail inherit the held detail when the trip id
                // matches.
                notifyTripDetail(orderId, status, null)
            }

            override fun onSuccess(tripDetailBean: TripDetailBean) {
                // The server's status in the fetched detail replaces the status this call was
                // given.
                notifyTripDetail(orderId, tripDetailBean.status, tripDetailBean)
            }
        })

    }

    /**
     * 获取订单状态
     */
    fun loadTripStatus(orderId: String) {
        if (orderId.isBlank()) {
            return
        }

        if (ServiceLocator.get().account().isLogin()) {
            val userId = ServiceLocator.get().account().userId()
            if (!userId.isNullOrEmpty()) {
                TripApi.getTripStatus(orderId, userId, object : RestClientBase() {
                    override fun onSuccess(requestResult: RequestResult?) {
                        Timber.d("load trip status success. ${requestResult?.result?.key}")
                        // When the body has no parsable status, the call is only logged and the
                        // held state is left unchanged.
                        val statusBean = TripStatusBean.parse(requestResult?.result?.key)
                        val status = statusBean?.status
                        if (status != null) {
                            updateTripState(status, orderId)
                        } else {
                            Timber.d("trip state unknown")
                        }
                    }

                    override fun onFailure(requestResult: RequestResult?) {
                        Timber.d("load trip status failed, code:${requestResult?.result?.code}, data: ${requestResult?.result?.key}")
                    }

                    override fun onStart() {

                    }

                    override fun onFinish() {

                    }
                })
            } else {
                Timber.d("userId is empty")
            }
        } else {
            Timber.d("not login")
            // 未登陆
        }
    }

    /**
     * 获取司机位置信息
     */
    fun requestDriverLocation(tripId: String) {
        Timber.d("request driver location $tripId")
        if (ServiceLocator.get().account().isLogin()) {
            val userId = ServiceLocator.get().account().userId()
            if (!userId.isNullOrEmpty()) {
                TripApi.getDriverLocation(tripId, userId, object : RestClientBase() {

                    override fun onSuccess(requestResult: RequestResult?) {
                        Timber.d("load driver status success. ${requestResult?.result?.key}")

                        // An unparsable body is ignored, so the previous location stays in the
                        // holder.
                        DriverLocationBean.parse(requestResult?.result?.key)?.let {
                            updateDriverLocation(it)
                        }
                    }

                    override fun onStart() {
                        Timber.d("load driver status start")
                    }

                    override fun onFailure(requestResult: RequestResult?) {
                        Timber.d("load driver status failed, code:${requestResult?.result?.code}, data: ${requestResult?.result?.key}")
                    }

                    override fun onFinish() {

                    }
                })
            } else {
                Timber.d("userId is empty")
            }
        } else {
            Timber.d("not login")
            // 未登陆
        }
    }

    private fun updateDriverLocation(it: DriverLocationBean) {
        val oldLocation = locationHolder.getValue()
        val lat = it.lat
        val lng = it.lng

        if (lat == null || lng == null) {
            return
        }
        Timber.d("notify driver location, lat:$lat, lng:$lng")
        // Either coordinate being exactly 0.0 or -1.0 drops the update; for example lat 0.0 with
        // lng 116.4 leaves the old point in place.
        if (lat != 0.0 && lng != 0.0 && lat != -1.0 && lng != -1.0) {
            val point = LocationPoint(lat, lng, "", "", "", it.bearing)
            locationHolder.setValue(point)
        }
    }

    /**
     * 更新行程信息
     */
    private fun notifyTripDetail(orderId: String, status: Int?, data: TripDetailBean?) {
        Timber.d("notify trip detail $orderId, $status, ${data?.status}")
        val tripState = tripStateHolder.getValue()

        // For a different trip, the previous status is recorded as STATUS_NONE and the new trip
        // inherits nothing.
        var lastState = TripConstants.STATUS_NONE
        var newState = status
        var newData = data

        // The held state is merged only for the same trip. For another trip the previous state is
        // recorded as STATUS_NONE and nothing is inherited.
        if (tripState?.tripId == orderId) {
            lastState = tripState.status
            if (newState == null) {
                newState = tripState.status
            }
            if (newData == null) {
                newData = tripState.data
                // The inherited detail object is mutated in place so its status matches the new
                // one, which also changes the object held by the previous state.
                newData?.status = newState
            }
        }

        // The interval is multiplied by 1000 before being handed to the refresher, so a value of 5
        // becomes 5000.
        newData?.driverInfoInterval?.apply {
            refreshWorker.setDriverInterval(this * 1000L)
        }

        newData?.refreshInterval?.apply {
            refreshWorker.setTripInterval(this * 1000L)
        }

        // With no status from the server and no matching held trip, nothing is written, so no
        // observer runs and polling stays paused.
        newState?.let {
            saveTripState(TripStateData(it, orderId, newData, lastState))
        }
    }

    /**
     * Error codes are -100 when the body cannot be parsed, -200 when the request fails, and -300
     * when there is no login or user id. onLoading is not called on the -300 paths.
     */
    fun fetchTripDetail(tripId: String, listener: TripDetailListener?) {
        if (ServiceLocator.get().account().isLogin()) {
            val userId = ServiceLocator.get().account().userId()
            if (!userId.isNullOrEmpty()) {
                TripApi.getTripDetail(userId, tripId, object : RestClientBase() {
                    override fun onSuccess(requestResult: RequestResult?) {
                        listener?.onLoading(false)

                        TaxiLogger.log(requestResult, "orderDetail", "success")
                        TripDetailBean.fromJson(requestResult?.result?.key)?.apply {
                            Timber.d("on trip detail ${this.orderId}")
                            listener?.onSuccess(this)
                        } ?: kotlin.run {
                            listener?.onError(-100)
                        }
                    }

                    override fun onFailure(requestResult: RequestResult?) {
                        TaxiLogger.log(requestResult, "orderDetail", "failed")

                        listener?.onLoading(false)
                        listener?.onError(-200)
                    }

                    override fun onStart() {
                        listener?.onLoading(true)
                    }

                    override fun onFinish() {

                    }
                })
            } else {
                Timber.d("user id is null")
                listener?.onError(-300)
            }
        } else {
            Timber.d("not login")
            listener?.onError(-300)
        }
    }

    /**
     * The handler is passed straight to the API; without a login or user id it receives no
     * callback at all.
     */
    fun loadTripWithHandler(tripId: String, handler: RestClientBase) {
        if (ServiceLocator.get().account().isLogin()) {
            val userId = ServiceLocator.get().account().userId()
            if (!userId.isNullOrEmpty()) {
                TripApi.queryPopupByOrder(tripId, userId, handler)
            } else {
                Timber.d("userId is empty")
            }
        } else {
            Timber.d("not login")
            // 未登陆
        }
    }

    // 主动拉取状态
    private fun resumeRefresh(fetchOnResume: Boolean) {
        Timber.d("resume")
        val status = tripStateHolder.getValue()?.status
        val tripId = tripStateHolder.getValue()?.tripId
        Timber.d("resume refresh work $status, $tripId")
        if (status != null) {
            // A status that is not finished keeps the state poller running, and only ongoing
            // statuses also poll the driver location; the driver poller never fetches immediately.
            if (TripConstants.INSTANCE.isNotFinished(status)) {
                startStateRefresh(status, tripId, fetchOnResume)
            } else {
                stopStateRefresh()
            }

            if (TripConstants.INSTANCE.isOngoing(status)) {
                startDriverRefresh(status, tripId, false)
            } else {
                stopDriverRefresh()
            }
        } else {
            // A cleared holder, as after clearTripData, stops both pollers.
            stopStateRefresh()
            stopDriverRefresh()
            Timber.d("trip state is null, do nothing")
        }
    }

    private fun pauseRefresh() {
        Timber.d("pause")
        stopStateRefresh()
        stopDriverRefresh()
    }

    private fun startStateRefresh(status: Int, tripId: String?, fetchOnStart: Boolean) {
        // The created check runs before the id check; a blank id returns without stopping a worker
        // that is already running.
        if (!created) {
            Timber.d("stop trip refresh, created:$created, started:$started")
            stopStateRefresh()
            return
        }

        Timber.d("start state refresh worker, on state: $status, $tripId, $tripId")

        if (tripId.isNullOrBlank()) {
            return
        }

        // tripId is non-null here because isNullOrBlank returned false.
        refreshWorker.startTripRefresh(tripId!!, status, fetchOnStart)
    }

    private fun stopStateRefresh() {
        Timber.d("stop state refresh worker")

        refreshWorker.stopTripRefresh()
    }

    private fun startDriverRefresh(status: Int, tripId: String?, fetchOnStart: Boolean) {
        if (!created) {
            Timber.d("stop driver refresh, created:$created, started:$started")
            stopDriverRefresh()
            return
        }

        Timber.d("start refresh driver $status, $tripId, $fetchOnStart")

        if (tripId.isNullOrBlank()) {
            return
        }

        // The refresher takes status first here but tripId first in startTripRefresh, so argument
        // order differs between the two calls.
        refreshWorker.startDriverRefresh(status, tripId!!, fetchOnStart)
    }

    private fun stopDriverRefresh() {
        Timber.d("stop refresh driver")
        refreshWorker.stopDriverRefresh()
    }

    /**
     * Receives fetchTripDetail's results: onLoading brackets the request, onError gets one of the
     * negative codes, and onSuccess gets the parsed detail.
     */
    interface TripDetailListener {
        fun onLoading(loading: Boolean)
        fun onError(code: Int)
        fun onSuccess(tripDetailBean: TripDetailBean)
    }


}
