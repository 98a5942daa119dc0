/*
 * Drives a carpool order screen by loading an order's trip detail through TripApi, mapping the
 * trip's carpool state to callbacks on a nullable view listener, and running the confirm, pay,
 * cancel, price, create, gender and thanks-fee requests. Each request records its progress in a
 * DataResource field, and most outcomes end in another detail load, so the screen is redrawn from
 * fresh server data. start() loads the order and launches two background threads. Once a trip
 * detail exists and is joinable, those threads post companion and status queries to the main
 * thread about every 20 seconds. setTripDetail wakes the threads through a shared lock, and a
 * main-looper Handler separately repeats the detail load while the trip is waiting; stop() cancels
 * both mechanisms.
 */
package com.zallerex.mobikeapp.carpool.detail

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.OrderCreateResponse
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.TripStatusBean
import com.zallerex.mobikeapp.car.api.response.carpool.CarPoolPriceBean
import com.zallerex.mobikeapp.car.api.response.carpool.CompanionInfo
import com.zallerex.mobikeapp.car.base.AuthenticatedBaseActivity
import com.zallerex.mobikeapp.car.data.DataResource
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.utils.MainThreadHandler
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.base.ApiResponse
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.util.UserPreferences
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Acts as both the screen's DetailDisplay and the owner of its polling. Every call on the listener
 * goes through view?., so clearing it with setView(null) silently drops results that arrive later.
 */
class CarpoolDetailPresenter(
        private var orderId: String?,
        private var view: DetailActionListener?) : AuthenticatedBaseActivity(), DetailDisplay {
    /**
     * Monitor shared by setTripDetail and the two polling threads; getLock hands the same object
     * to outside callers.
     */
    private val lock = Object()

    fun setView(view: DetailActionListener?) {
        this.view = view
    }

    fun getOrderId(): String? {
        return orderId
    }

    fun getView(): DetailActionListener? {
        return view
    }

    fun getTripDetail(): TripDetailBean? {
        return tripDetail
    }

    /**
     * Stores the detail and then calls notifyAll so polling threads blocked in lock.wait re-check
     * it. Their waits also time out after 1000 ms, so a thread that misses the notify still sees
     * the new detail within about a second.
     */
    private fun setTripDetail(tripDetail: TripDetailBean?) {
        this.tripDetail = tripDetail
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    fun getLock() = lock

    /**
     * Posts refreshRunnable on the main looper, so those reloads run on the UI thread, the same
     * thread the polling threads post their requests to.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 20,000 ms, that is 20 seconds, used both as the waiting-state reload delay and as the sleep
     * between polling cycles.
     */
    private val refreshDelay = 1000 * 20L
    /**
     * Each DataResource field records whether its request is loading, succeeded or failed. A
     * Loading status is what blocks a second identical request from starting.
     */
    private var orderResource: DataResource<TripDetailBean>? = null
    private var tripDetail: TripDetailBean? = null
    private var tripConfirmResource: DataResource<String>? = null
    private var payResource: DataResource<String>? = null
    private val refreshRunnable = RefreshRunnable()
    private var priceResource: DataResource<CarPoolPriceBean>? = null
    private var companionThread: Thread? = null
    private var stateThread: Thread? = null

    /**
     * Volatile so the polling threads see stopPulling's false on their next loop check without
     * extra locking.
     */
    @Volatile
    private var pulling = false

    /**
     * With an order id, loads it and starts polling; the threads block until the load delivers a
     * detail. With a null or empty id, it only reports onComplete.
     */
    fun start() {
        if (!TextUtils.isEmpty(orderId)) {
            loadOrder(orderId!!)
            startPulling()
        } else {
            view?.onComplete()
        }
    }

    fun stop() {
        cancelRefresh()
        stopPulling()
    }

    @Synchronized
    private fun loadOrder(orderId: String?, loadingState: Int = STATE_DETAIL) {
        if (TextUtils.isEmpty(orderId)) {
            view?.onComplete()
            return
        }
        // Drops the call while an earlier detail request is still between its onStart and its
        // result, so timer, poll and action reloads cannot stack up.
        if (orderResource?.status == DataResource.DataStatus.Loading) return
        TripApi.getTripDetailByOrder(orderId!!, object : RestClientBase() {
            override fun onSuccess(result: RequestResult?) {
                // The loading indicator is left alone while a confirm or pay request is still
                // pending, so a detail load that finishes first does not hide that request's
                // progress.
                if (tripConfirmResource?.status != DataResource.DataStatus.Loading) {
                    if (payResource?.status != DataResource.DataStatus.Loading) {
                        setViewLoading(loadingState, false)
                    }
                }
                TaxiLogger.log(result, "orderDetail", "success")
                val tripDetailBean = TripDetailBean.fromJson(result?.result?.key)
                // An unparsable body is stored as error code 0 but still passed on as null. That
                // clears tripDetail, cancels the timed reload, and reaches the when statement's
                // else branch.
                orderResource = if (tripDetailBean != null) DataResource.FACTORY.success(tripDetailBean)
                else DataResource.FACTORY.error(0, "", null)
                onTripDetailLoaded(tripDetailBean)
            }

            override fun onFailure(result: RequestResult?) {
                if (tripConfirmResource?.status != DataResource.DataStatus.Loading) {
                    if (payResource?.status != DataResource.DataStatus.Loading) {
                        setViewLoading(loadingState, false)
                    }
                }
                TaxiLogger.log(result, "orderDetail", "failed")
                // A transport failure keeps the previous tripDetail and does not call
                // onTripDetailLoaded. Throughout this class -200 marks a failed request and -100
                // marks a body that could not be parsed.
                orderResource = DataResource.FACTORY.error(-200, "", null)
            }

            override fun onStart() {
                orderResource = DataResource.FACTORY.loading(null)
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Compares only the companions' userId values: both null gives false, and null against a value
     * gives true.
     */
    private fun isDifferentPrice(old: CompanionInfo?, new: CompanionInfo?): Boolean {
        return old?.userId != new?.userId
    }

    /**
     * Sends a carpool confirm for the current order after cancelling any pending timed reload. It
     * is skipped when logged out, when a confirm is already loading, or when there is no order id.
     */
    override fun showLoading() {
        if (!isLoggedIn()) return
        cancelRefresh()
        if (tripConfirmResource?.status == DataResource.DataStatus.Loading) {
            return
        }
        orderId ?: return
        // The order id is copied to a local value so the callbacks report and reload the order
        // this request was made for, even if onOrderCreated later replaces the field.
        val orderId = this.orderId!!
        TripApi.confirmCarpool(orderId, object : RestClientBase() {
            override fun onSuccess(result: RequestResult?) {
                TaxiLogger.log(result, "carpool trip confirm", "success")
                // A parse exception is logged and the bean becomes null, which follows the -100
                // path below.
                val bean = result?.result?.key?.let {
                    try {
                        return@let Gson().fromJson<ApiResponse<String>>(it, object : TypeToken<ApiResponse<String>>() {}.type)
                    } catch (e: Exception) {
                        Timber.d(e)
                    }
                    null
                }
                // A success flag stores the data and reloads the order. A server-side error or an
                // unparsable body records the error and goes through onConfirmFailed, which also
                // reloads.
                if (bean != null) {
                    if (bean.isSuccess) {
                        tripConfirmResource = DataResource.FACTORY.success(bean.data)
                        refreshOrder(orderId)
                    } else {
                        tripConfirmResource = DataResource.FACTORY.error(bean.code, bean.message, orderId)
                        onConfirmFailed(bean.code, bean.message ?: "", orderId)
                    }
                } else {
                    tripConfirmResource = DataResource.FACTORY.error(-100, "", orderId)
                    onConfirmFailed(-100, "", orderId)
                }
            }

            override fun onFailure(result: RequestResult?) {
                TaxiLogger.log(result, "carpool trip confirm", "failed")
                tripConfirmResource = DataResource.FACTORY.error(-200, "", orderId)
                onConfirmFailed(-200, "", orderId)
            }

            override fun onStart() {
                tripConfirmResource = DataResource.FACTORY.loading(orderId)
                setViewLoading(STATE_LOADING, true)
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Sends a carpool payment for the current order, using the same guards and outcome handling as
     * the confirm request but tracked in payResource. Success and failure both end in a detail
     * reload.
     */
    override fun hideLoading() {
        if (!isLoggedIn()) return
        cancelRefresh()
        if (payResource?.status == DataResource.DataStatus.Loading) {
            return
        }
        orderId ?: return
        val orderId = this.orderId!!
        TripApi.payCarpool(orderId, object : RestClientBase() {
            override fun onSuccess(result: RequestResult?) {
                TaxiLogger.log(result, "carpool pay", "success")
                val bean = result?.result?.key?.let {
                    try {
                        return@let Gson().fromJson<ApiResponse<String>>(it, object : TypeToken<ApiResponse<String>>() {}.type)
                    } catch (e: Exception) {
                        Timber.d(e)
                    }
                    null
                }
                if (bean != null) {
                    if (bean.isSuccess) {
                        payResource = DataResource.FACTORY.success(bean.data)
                        reloadOrder(orderId)
                    } else {
                        payResource = DataResource.FACTORY.error(bean.code, bean.message, orderId)
                        onPayFailed(bean.code, bean.message ?: "", orderId)
                    }
                } else {
                    payResource = DataResource.FACTORY.error(-100, "", orderId)
                    onPayFailed(-100, "", orderId)
                }
            }

            override fun onFailure(result: RequestResult?) {
                TaxiLogger.log(result, "carpool pay", "failed")
                payResource = DataResource.FACTORY.error(-200, "", orderId)
                onPayFailed(-200, "", orderId)
            }

            override fun onStart() {
                setViewLoading(STATE_IDLE, true)
                payResource = DataResource.FACTORY.loading(orderId)
            }

            override fun onFinish() {
            }
        })
    }


    /**
     * Applies a freshly loaded detail. A waiting status schedules a reload in 20 seconds and any
     * other status cancels it. A non-null, non-waiting detail also starts polling, which does
     * nothing if polling is already running.
     */
    private fun onTripDetailLoaded(tripDetailBean: TripDetailBean?) {
        if (tripDetailBean?.status == TripConstants.STATUS_WAITING) {
            scheduleRefresh()
        } else {
            cancelRefresh()
        }

        if (tripDetailBean != null && tripDetailBean.status != TripConstants.STATUS_WAITING) {
            startPulling()
        }

        // Read from the previous detail before it is replaced, so needSetPrice is true only when
        // the last load was in ShowPay or Paying.
        val needSetPrice = tripDetail?.carpoolTripState == CarpoolTripState.ShowPay || tripDetail?.carpoolTripState == CarpoolTripState.Paying
        synchronized(this) {
            setTripDetail(tripDetailBean)
        }

        // Example: the first ShowPay seen by a user shows the pay tip once and then calls
        // onOrderInfo, while later ShowPay loads call only onOrderInfo. A null detail lands in
        // else.
        when (tripDetailBean?.carpoolTripState) {
            CarpoolTripState.Init -> {
                view?.onOrderUpdated(tripDetailBean)
            }
            CarpoolTripState.ShowPay -> {
                if (shouldShowTip(Tip.NEED_PAY)) {
                    view?.onTabSelected(R.string.carpool_tip_message)
                }
                view?.onOrderInfo(tripDetailBean)
            }
            CarpoolTripState.Paying -> {
                view?.onOrderPaid(tripDetailBean)
            }
            CarpoolTripState.ShowResult -> {
                view?.onOrderCompleted(tripDetailBean)
            }
            CarpoolTripState.NeedPay -> {
                view?.onOrderCancelled(tripDetailBean)
            }
            CarpoolTripState.NeedConfirm -> {
                // Only when the previous state was ShowPay or Paying does NeedConfirm first call
                // onCancel; the same flag is then handed to onOrderInfoWithFlag.
                if (needSetPrice) {
                    view?.onCancel()
                }
                view?.onOrderInfoWithFlag(tripDetailBean, needSetPrice)
                if (shouldShowTip(Tip.NEED_CONFIRM)) {
                    view?.onTabSelected(R.string.carpool_tip_need_confirm)
                }
            }
            CarpoolTripState.Canceled -> {
                // A cancelled trip that has driver info triggers onRefresh, while one without it
                // triggers onLoading(true).
                if (tripDetailBean?.driverInfo != null) {
                    view?.onRefresh()
                } else {
                    view?.onLoading(true)
                }
            }
            else -> {
                Timber.d("do nothing, trip state: ${tripDetailBean?.status}, ${tripDetailBean?.carpoolTripState?.name}")
            }
        }

    }

    /**
     * One-time hints; each constant's name becomes part of the stored preference key.
     */
    enum class Tip {
        NEED_PAY,
        NEED_CONFIRM,
    }

    /**
     * Returns true only the first time a given user reaches a given tip and records that at the
     * same moment, so the tip is shown once per user on this device. It returns false when logged
     * out.
     */
    private fun shouldShowTip(tip: Tip): Boolean {
        val prefs = AppContext.getContext()
                .getSharedPreferences("car-user-configs", Context.MODE_PRIVATE)
                ?: return false

        if (!ServiceLocator.instance().accountService().isLoggedIn()) {
            return false
        }
        val userId = ServiceLocator.instance().accountService().getUserId()
        // Example: user id 42 and NEED_PAY give the key "42-NEED_PAY".
        val key = "$userId-${tip.name}"
        val showedSet = prefs.getStringSet("showedTipUserIdSet", HashSet<String>())
        if (showedSet.contains(key)) {
            return false
        } else {
            // The stored set is copied before adding, so the instance returned by
            // SharedPreferences is not modified in place. The write is asynchronous through
            // apply().
            val newCollection = showedSet.toMutableSet()
            newCollection.add(key)
            prefs.edit().putStringSet("showedTipUserIdSet", newCollection).apply()
            return true
        }
    }

    /**
     * Starts both threads only when not already polling. If a thread returns early, for a blank
     * id, a missing login or a non-joinable trip, pulling stays true, so later calls do nothing
     * until stopPulling resets it.
     */
    private fun startPulling() {
        if (!pulling) {
            pulling = true

            companionThread = thread(name = "CompanionPullingThread") {
                if (orderId.isNullOrBlank()) {
                    Timber.i("companionPullingThread returned, because orderId is null or blank")
                    return@thread
                }
                // Read once at thread start, so this thread keeps polling the order that was
                // current when it began.
                val orderId: String = orderId!!

                try {
                    // Blocks until some load has stored a detail, in 1-second slices. A Throwable
                    // here, such as an interrupt from stopPulling, skips the joinable check, and
                    // the loop below then runs only if pulling is still true.
                    synchronized(lock) {
                        while (getTripDetail() == null) {
                            Timber.i("companionPullingThread waiting orderId and tripDetail")
                            lock.wait(1000)
                        }
                    }

                    // Only a trip whose joinable value is exactly 1 is polled for companions.
                    if (getTripDetail()?.joinable != 1) {
                        Timber.i("companionPullingThread returned, because trip is NOT join-able")
                        return@thread
                    }
                } catch (e: Throwable) {
                }

                while (pulling) {
                    try {
                        // The request is posted to the main thread, and this thread waits on the
                        // latch until onFinish counts it down. That allows one request per cycle,
                        // spaced by the request time plus 20 seconds. Interrupts during await or
                        // sleep are swallowed, and the pulling flag is checked again.
                        val countDownLatch = CountDownLatch(1)
                        MainThreadHandler.getMainHandler().post {
                            TripApi.queryCarpoolCompanion(orderId, object : RestClientBase() {
                                override fun onStart() {
                                }

                                override fun onSuccess(result: RequestResult?) {
                                    Timber.d("load carpoolTripCompanion success. ${result?.result?.key}")

                                    val newInfo = CompanionInfo.parseCompanionInfo(result?.result?.key)
                                    // The stored detail's companionInfo is not updated here, so a
                                    // new companion is reported on every cycle until a detail load
                                    // replaces tripDetail.
                                    if (isDifferentPrice(getTripDetail()?.companionInfo, newInfo)) {
                                        MainThreadHandler.getMainHandler().post {
                                            getView()?.onCarpoolInfo(newInfo)
                                        }
                                    }
                                }

                                override fun onFinish() {
                                    countDownLatch.countDown()
                                }

                                override fun onFailure(result: RequestResult?) {
                                }
                            })
                        }
                        countDownLatch.await()
                        Thread.sleep(refreshDelay)
                    } catch (e: Throwable) {
                    }
                }
                Timber.d("companionPullingThread exited")
            }

            stateThread = thread(name = "StatePullingThread") {
                if (orderId.isNullOrBlank()) {
                    Timber.i("statePullingThread returned, because orderId is null or blank")
                    return@thread
                }
                // Status polling needs the logged-in user's id, so without a login this thread
                // exits at once.
                if (!ServiceLocator.instance().accountService().isLoggedIn()) {
                    Timber.i("statePullingThread returned, because NOT login yet")
                    return@thread
                }
                val userId = ServiceLocator.instance().accountService().getUserId()
                val orderId: String = orderId!!

                try {
                    synchronized(lock) {
                        while (getTripDetail() == null) {
                            Timber.i("statePullingThread waiting orderId and tripDetail")
                            lock.wait(1000)
                        }
                    }

                    if (getTripDetail()?.joinable != 1) {
                        Timber.i("statePullingThread returned, because trip is NOT join-able")
                        return@thread
                    }
                } catch (e: Throwable) {
                }

                while (pulling) {
                    try {
                        val countDownLatch = CountDownLatch(1)
                        MainThreadHandler.getMainHandler().post {
                            TripApi.getTripStatus(orderId, userId, object : RestClientBase() {
                                override fun onStart() {
                                }

                                override fun onSuccess(result: RequestResult?) {
                                    Timber.d("load tripStatus success. ${result?.result?.key}")

                                    val newStatus = TripStatusBean.parse(result?.result?.key)?.status
                                    // A status that differs from the stored detail's triggers a
                                    // detail load on the main thread. That load replaces
                                    // tripDetail, so later polls compare against the new status.
                                    if (isStateChanged(getTripDetail()?.status, newStatus)) {
                                        MainThreadHandler.getMainHandler().post {
                                            loadOrder(orderId)
                                        }
                                    }
                                }

                                override fun onFinish() {
                                    countDownLatch.countDown()
                                }

                                override fun onFailure(result: RequestResult?) {
                                }
                            })
                        }
                        countDownLatch.await()
                        Thread.sleep(refreshDelay)
                    } catch (e: Throwable) {
                    }
                }
                Timber.d("statePullingThread exited")
            }
        }
    }

    /**
     * Plain inequality, so a null on either side counts as a change: old 2 and new null returns
     * true, and the order is reloaded.
     */
    private fun isStateChanged(oldStatus: Int?, newStatus: Int?): Boolean {
        return oldStatus != newStatus
    }

    /**
     * Clears the flag before interrupting, so threads woken from wait, await or sleep find pulling
     * false and leave their loops. The references are cleared so a later startPulling creates
     * fresh threads.
     */
    private fun stopPulling() {
        pulling = false
        companionThread?.interrupt()
        companionThread = null
        stateThread?.interrupt()
        stateThread = null
    }

    private fun refreshOrder(orderId: String?) {
        loadOrder(orderId)
    }

    /**
     * Always reloads the order so the screen reflects server state. The error goes to the view
     * only when a message was supplied, so the -100 and -200 cases with "" show nothing.
     */
    private fun onConfirmFailed(code: Int, s: String?, orderId: String?) {
        refreshOrder(orderId)
        if (s.isNullOrBlank()) return
        notifyViewError(code, s)
    }

    private fun reloadOrder(orderId: String?) {
        loadOrder(orderId)
    }

    /**
     * Handles a failed payment the same way as a failed confirm: it reloads first and shows only a
     * non-blank message.
     */
    private fun onPayFailed(code: Int, s: String?, orderId: String?) {
        reloadOrder(orderId)
        if (s.isNullOrBlank()) return
        notifyViewError(code, s)
    }

    /**
     * Removing the callback first keeps at most one reload pending, so rescheduling resets the
     * 20-second delay instead of adding another post.
     */
    private fun scheduleRefresh(delay: Boolean = true) {
        handler.removeCallbacks(refreshRunnable)
        if (delay) {
            handler.postDelayed(refreshRunnable, refreshDelay)
        } else {
            handler.post(refreshRunnable)
        }
    }

    private fun cancelRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * loadingState is one of the STATE_ constants in the companion object, passed through as an
     * int.
     */
    private fun setViewLoading(loadingState: Int, loading: Boolean) {
        view?.onToggle(loadingState, loading)
    }

    private fun notifyViewError(code: Int, s: String?) {
        view?.onCodeMessage(code, s)
    }

    /**
     * Reloads the current order; posted while the trip is waiting.
     */
    private inner class RefreshRunnable : Runnable {
        /**
         * Reads orderId when it runs, not when it was posted, so it reloads whichever order is
         * current.
         */
        override fun run() {
            with(this@CarpoolDetailPresenter) { orderId?.let { loadOrder(it) } }
        }
    }

    /**
     * Requests a carpool price for the route. The same-city flag is true when both points share a
     * citycode. A response carrying data goes to onPriceLoaded; a response without data reports
     * its own code, an unparsable one reports -100, and a failed request reports -200.
     */
    override fun showRoute(startLocation: LocationPoint, endLocation: LocationPoint, triggerTime: Long, numberOfPassengers: Int, anon: Boolean, sits: Int) {
        TripApi.getCarpoolPrice(
                startLocation.longitude,
                startLocation.latitude,
                startLocation.address,
                endLocation.longitude,
                endLocation.latitude,
                endLocation.address,
                triggerTime,
                sits,
                numberOfPassengers,
                startLocation.citycode == endLocation.citycode,
                RideTabs.CARPOOL,
                object : RestClientBase() {
                    override fun onSuccess(result: RequestResult?) {
                        TaxiLogger.log(result, "carpool price", "success")
                        val priceResponse = CarPoolPriceBean.parsePriceResponse(result?.result?.key)
                        if (priceResponse != null) {
                            val priceBean = priceResponse.data
                            if (priceBean != null) {
                                onPriceLoaded(priceBean)
                            } else {
                                onPriceError(priceResponse.code, priceResponse.message ?: "")
                            }
                        } else {
                            onPriceError(-100, "")
                        }
                    }

                    override fun onFailure(result: RequestResult?) {
                        TaxiLogger.log(result, "carpool price", "failed")
                        onPriceError(-200, "")
                    }

                    override fun onStart() {
                        priceResource = DataResource.FACTORY.loading(null)
                        setViewLoading(STATE_PRICE_ERROR, true)
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * Creates a carpool trip using the gender stored in UserPreferences and the three tags
     * converted to strings. A response with a non-empty order id goes to onOrderCreated, while a
     * missing bean, an empty id or a failed request goes to onOrderCreateFailed.
     */
    override fun showRouteDetail(startLocation: LocationPoint,
                                 endLocation: LocationPoint,
                                 triggerTime: Long, numberOfPassengers: Int, anon: Boolean,
                                 sits: Int, recTag1: Int, recTag2: Int, recTag3: Int) {
        val gender = UserPreferences.getInstance().gender
        TripApi.createCarpoolTrip(
                startLocation.longitude,
                startLocation.latitude,
                startLocation.address,
                endLocation.longitude,
                endLocation.latitude,
                endLocation.address,
                triggerTime,
                startLocation.citycode == endLocation.citycode,
                gender,
                numberOfPassengers,
                anon,
                recTag1.toString(),
                recTag2.toString(),
                recTag3.toString(), RideTabs.CARPOOL,
                sits,
                object : RestClientBase() {

                    override fun onSuccess(result: RequestResult?) {
                        TaxiLogger.log(result, "carpool order create", "success")
                        val bean = OrderCreateResponse.parseOrderCreateResponse(result?.result?.key)
                        if (bean == null) {
                            onOrderCreateFailed(-100, "")
                            return
                        }
                        val orderId = bean.data?.orderId
                        if (TextUtils.isEmpty(orderId)) {
                            onOrderCreateFailed(bean.code, bean.message ?: "")
                        } else {
                            onOrderCreated(orderId!!)
                        }
                    }

                    override fun onFailure(result: RequestResult?) {
                        TaxiLogger.log(result, "carpool order create", "failed")
                        onOrderCreateFailed(-200, "")
                    }

                    override fun onStart() {
                        setViewLoading(STATE_ORDER_CREATED, true)
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * Clears the price loading flag before handing the price to the view, so the indicator is off
     * when onOrderAction runs.
     */
    private fun onPriceLoaded(priceBean: CarPoolPriceBean) {
        setViewLoading(STATE_PRICE_ERROR, false)
        priceResource = DataResource.FACTORY.success(priceBean)
        view?.onOrderAction(priceBean)
    }

    private fun onPriceError(code: Int, s: String?) {
        Timber.d("on price error. code:$code, message:$s")
        priceResource = DataResource.FACTORY.error(code, s, null)
        setViewLoading(STATE_PRICE_ERROR, false)
        view?.onWarning(code, s)
    }

    /**
     * The new id is passed straight to loadOrder and then stored, so later reloads, the timer and
     * newly started polling threads use it. Polling starts once the loaded detail is not waiting.
     */
    private fun onOrderCreated(orderId: String) {
        loadOrder(orderId)
        this.orderId = orderId
        setViewLoading(STATE_ORDER_CREATED, false)
    }

    private fun onOrderCreateFailed(code: Int, s: String?) {
        setViewLoading(STATE_ORDER_CREATED, false)
        view?.onErrorMessage(code, s)
    }


    /**
     * Saves the gender on the server. A failed save is only logged and does not change the local
     * preference.
     */
    override fun showFee(gender: Int) {
        TripApi.updateGender(gender, object : RestClientBase() {
            override fun onStart() {
            }

            override fun onFinish() {
            }

            override fun onSuccess(result: RequestResult?) {
                TaxiLogger.log(result, "save user gender", "success")
                onGenderSaved(gender)
            }

            override fun onFailure(result: RequestResult?) {
                TaxiLogger.log(result, "save user gender", "failed")
            }
        })
    }

    private fun onGenderSaved(gender: Int) {
        Timber.d("on user gender: $gender")
        // Only the values 1 and 2 are stored locally and followed by onRetry; any other value is
        // logged and ignored.
        if (gender == 1 || gender == 2) {
            UserPreferences.getInstance().setGender(AppContext.getContext(), gender)
            view?.onRetry()
        }
    }

    /**
     * Cancels the current order after stopping the timed reload, and does nothing when there is no
     * order id. The cancel loading flag is cleared on both success and failure before the outcome
     * is handled.
     */
    override fun clearRoute() {
        cancelRefresh()
        orderId?.let {
            TripApi.cancelCarpool(it, object : RestClientBase() {
                override fun onSuccess(result: RequestResult?) {
                    setViewLoading(STATE_CANCELLED, false)
                    TaxiLogger.log(result, "carpool cancel", "success")
                    val json = result?.result?.key
                    if (json != null) {
                        var response: ApiResponse<Any>? = null
                        try {
                            response = Gson().fromJson<ApiResponse<Any>>(json, object : TypeToken<ApiResponse<Any>>() {}.type)
                        } catch (e: Exception) {
                            Timber.d(e)
                        }
                        if (response != null) {
                            // Response codes 0 and 200019 both count as a completed cancel. Any
                            // other code goes to onCancelFailed, and an absent or unparsable body
                            // falls to onCancelFailed with its defaults.
                            if (response.code == 0 || response.code == 200019) {
                                reloadAfterCancel()
                            } else {
                                onCancelFailed(response.code, if (TextUtils.isEmpty(response.message)) "" else response.message)
                            }
                        } else {
                            onCancelFailed()
                        }
                    } else {
                        onCancelFailed()
                    }
                }

                override fun onFailure(result: RequestResult?) {
                    setViewLoading(STATE_CANCELLED, false)
                    TaxiLogger.log(result, "carpool cancel", "failed")
                    onCancelFailed()
                }

                override fun onStart() {
                    setViewLoading(STATE_CANCELLED, true)
                }

                override fun onFinish() {

                }
            })
        }
    }

    /**
     * Reloads the order so the detail shows the cancelled state, and reports onLoading(true) to
     * the view.
     */
    private fun reloadAfterCancel() {
        orderId?.let {
            loadOrder(it)
        }
        view?.onLoading(true)
    }

    /**
     * Reports onLoading(false). The order is reloaded only while a view is attached.
     */
    private fun onCancelFailed(code: Int = 0, s: String? = "") {
        view?.onLoading(false)
        if (view != null) {
            orderId?.let { loadOrder(it) }
        }
    }


    /**
     * Requires orderId to be set, because the !! throws otherwise. It cancels the timed reload,
     * then submits the fee and clears the paying loading flag on both success and failure.
     */
    override fun showThanksFee(thanksFee: Int, loadingCount: Int) {
        cancelRefresh()
        TripApi.submitCarpoolThanksFee(orderId!!, thanksFee, object : RestClientBase() {
            override fun onSuccess(result: RequestResult?) {
                TaxiLogger.log(result, "car pool thanksFee", "success")
                setViewLoading(STATE_PAYING, false)
                // A missing body becomes "", which Gson parses to null, so it takes the -100 path.
                val json = result?.result?.key ?: ""
                var apiResponse: ApiResponse<Any>? = null
                try {
                    apiResponse = Gson().fromJson<ApiResponse<Any>>(json, object : TypeToken<ApiResponse<Any>>() {}.type)
                } catch (e: Exception) {
                    Timber.d(e)
                }
                if (apiResponse != null) {
                    // A business error passes the fee amount as the count, while a parse or
                    // network failure passes loadingCount.
                    if (apiResponse.isSuccess) {
                        onThanksFeeSubmitted(thanksFee)
                    } else {
                        DataResource.FACTORY.error(apiResponse.code, apiResponse.message, thanksFee)
                        onThanksFeeFailed(apiResponse.code, apiResponse.message, thanksFee)
                    }
                } else {
                    onThanksFeeFailed(-100, "", loadingCount)
                }
            }

            override fun onFailure(result: RequestResult?) {
                TaxiLogger.log(result, "car pool thanksFee", "failed")
                setViewLoading(STATE_PAYING, false)
                onThanksFeeFailed(-200, "", loadingCount)
            }

            override fun onStart() {
                setViewLoading(STATE_PAYING, true)
            }

            override fun onFinish() {

            }
        })
    }

    /**
     * Tells the view the submitted amount, and reloads the order only while a view is attached.
     */
    private fun onThanksFeeSubmitted(thanksFee: Int) {
        view?.onLoadingWithCount(true, thanksFee)
        if (view != null) {
            orderId?.let { loadOrder(it) }
        }
    }

    private fun onThanksFeeFailed(errorCode: Int, s: String?, loadingCount: Int) {
        view?.onLoadingWithCount(false, loadingCount)
        if (view != null) {
            orderId?.let { loadOrder(it) }
        }
    }

    /**
     * View loading states numbered 0 through 6 in declaration order: IDLE 0, LOADING 1, DETAIL 2,
     * PRICE_ERROR 3, ORDER_CREATED 4, PAYING 5, CANCELLED 6. The getters expose each of these
     * except DETAIL.
     */
    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = STATE_IDLE + 1
        private const val STATE_DETAIL = STATE_LOADING + 1
        private const val STATE_PRICE_ERROR = STATE_DETAIL + 1
        private const val STATE_ORDER_CREATED = STATE_PRICE_ERROR + 1
        private const val STATE_PAYING = STATE_ORDER_CREATED + 1
        private const val STATE_CANCELLED = STATE_PAYING + 1
        fun getStateIdle() = STATE_IDLE

        fun getStateLoading() = STATE_LOADING
        fun getStatePriceError() = STATE_PRICE_ERROR
        fun getStateOrderCreated() = STATE_ORDER_CREATED
        fun getStatePaying() = STATE_PAYING
        fun getStateCancelled() = STATE_CANCELLED

    }

}
