/*
 * Tracks the user's e-bike riding state, keeps it current and records the outcome of each finished
 * ride. The state itself lives in a RidingStateHolder; writes come from login changes, server push
 * messages, lock events and refreshRidingState, which asks the server for the state. The manager
 * watches its own stream to poll once a minute while Riding and to stop polling otherwise. The
 * nested RideResultStore watches the same stream: it remembers the order id of the current ride in
 * preferences and, once the state leaves Riding, fetches that ride's result and keeps it until it
 * is consumed.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.MainThread
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.Location
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.data.AnnotatedTime
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.EBikeRidingStateApiResponse
import com.zallerex.mobikeapp.data.RideResultInfo
import com.zallerex.mobikeapp.data.eBikeridingStateApiPrettier
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import com.zallerex.rxjava.ValueObservable
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber
import java.util.concurrent.TimeUnit

class EBikeRidingManager : NullableObservable<EBikeRidingState>() {

    inner class RideResultStore : ValueObservable<Optional<RideResultInfo>>() {
        /**
         * Persisted order id of the last Riding state seen. An empty string means no ride is
         * waiting for a result.
         */
        private val pendingOrderIdStore = PreferenceDefaultSubject(apiTag, "ebike.riding.pendingShowRideResultOrderId", "", d.h())
        private val resultStore = PreferenceDefaultSubject<Optional<RideResultInfo>>(apiTag, "ebike_riding.result", None, RideResultInfo.optionalAdapter())

        init {
            // The subscription is made from a zero-delay main-thread post rather than directly
            // during construction.
            MainThread.postOnMainThreadDelayed(Runnable {
                this@EBikeRidingManager.subscribe {
                    when (it) {
                        is EBikeRidingState.Riding -> pendingOrderIdStore.value = it.orderId //写入最后一单的订单号
                        else -> {
                            // The stream replays its current value on subscribe, so a persisted id
                            // left from an earlier session is also settled. Example: Riding with
                            // order "A" stores "A"; the next NotRiding calls endRide("A"); only a
                            // successful response clears the id back to "".
                            if (pendingOrderIdStore.value.isNotEmpty()) { //从骑行过渡到不骑行状态
                                endRide(pendingOrderIdStore.value)
                            }
                        }
                    }
                }
            }, 0L)
        }

        val rideResult: Optional<RideResultInfo> get() = resultStore.value

        /**
         * One-shot read: returns the stored result, or null if there is none, and resets the store
         * to None. A second call therefore returns null.
         */
        fun consumeRideResult() = resultStore.value.apply { resultStore.value = None }.toNullable()

        //data
        override fun getValue(): Optional<RideResultInfo> =
                rideResult

        override fun subscribeActual(observer: Observer<in Optional<RideResultInfo>>) {
            resultStore.subscribe(observer)
        }

        //function
        fun endRide(orderId: String) = run {
            // When logged out, it completes without a request and keeps the pending id, so a later
            // non-Riding emission tries again.
            if (!api.userSession.isLoggedIn) Completable.complete() else {
                // The cache key includes the order id, so each order has its own key.
                api.cacheCompletableByKey("riding.update$orderId") {
                    // The last known location may be null, in which case latitude and longitude
                    // are sent as null.
                    val location = LocationServices.locationProvider.locationStream.value
                    api.http.ioRequest("/api/windmill/rentmgr/endorderinfo.do",
                            MapBuilder.of(
                                    "userid", api.userSession.userId,
                                    "orderid", orderId,
                                    "ios", "2",
                                    "latitude", location?.latitude,
                                    "longitude", location?.longitude
                            ),
                            RideResultInfo)
                            .observeMainSingle()
                            .map {
                                // This runs only on a successful response. After a failure the id
                                // stays stored and the result stays unchanged.
                                pendingOrderIdStore.value = "" //清除最后一单的订单号
                                // Stored as a copy of the response with orderId passed as the
                                // first copy argument.
                                resultStore.value = Some(it.copy(orderId))
                            }.toCompletable()
                }
            }
        }

    }

    private val httpClient = ApiClient()
    val apiTag = AppContext.get().packageName + "_api"

    /**
     * Emits true when an UnlockSuccess event promotes Unlocking to Riding. As a BehaviorSubject,
     * it replays the last value to late subscribers.
     */
    val riskStateSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    private val unlockTreasureInfoStore = PreferenceDefaultSubject(apiTag, "ebike_riding.unlockTreasureInfoHack", "", d.h())
    /**
     * Holds the latest tempStopMax from an unlock, stored as "" when the event carries none.
     */
    private val tempLockCountStore = PreferenceDefaultSubject(apiTag, "ebike.riding.tempLockMaxTimes", "", d.h())

    private val stateHolder = RidingStateHolder()
    val rawRidingState: EBikeRidingState? get() = stateHolder.state
    /**
     * The same state as rawRidingState, with null reported as NotRiding.
     */
    val ridingState: EBikeRidingState
        get() {
            return when (val state = stateHolder.state) {
                null -> EBikeRidingState.NotRiding
                else -> state
            }
        }

    var tickSubscription: Disposable? = null //刷新状态的订阅
    private var backgroundRetryTickSubscription: Disposable? = null
    /**
     * Holds a server state that arrived during Unlocking, so that resetRidingState can restore it.
     */
    var lastRidingState: EBikeRidingState? = null


    init {
        subscribe {
            when (it) {
                is EBikeRidingState.Riding -> {
                    // The null check starts only one interval per riding period. Repeated Riding
                    // emissions, such as those from each refresh, therefore do not stack timers.
                    if (tickSubscription == null) {
                        //从非骑行到骑行, 切骑行轮询
                        tickSubscription = Observable.interval(1, TimeUnit.MINUTES).subscribe { refreshRidingState() }
                    }
                }
                else -> {
                    // Any non-Riding state stops polling. The next Riding state starts a fresh
                    // one-minute interval.
                    tickSubscription?.dispose(); tickSubscription = null
                }
            }
        }
        MainThread.postOnMainThreadDelayed(Runnable {
            // Logging in fetches the server state, and logging out forces NotRiding, which also
            // stops polling.
            api.userSession.isLoggedInObservable.subscribe {
                if (it) {
                    refreshRidingState()
                } else {
                    setRidingState(EBikeRidingState.NotRiding)
                }
            }
        }, 0L)
        api.pushClient.messages.subscribe {                     //监听服务器推送
            if (api.userSession.isLoggedIn) {
                Timber.d("ebike push $it")
                it.toString()
                // A push of type 3 refreshes whenever the state is not NotRiding. A push of type 4
                // refreshes only when the state is neither Riding nor Unlocking.
                if ((ridingState !is EBikeRidingState.NotRiding) && (it.message.ty == 3)) {
                    Timber.d("ebike push 1")
                    refreshRidingState()
                }
                if (ridingState !is EBikeRidingState.Riding
                        && ridingState !is EBikeRidingState.Unlocking
                        && it.message.ty == 4) {
                    Timber.d("ebike push 2")
                    refreshRidingState()
                }
            }
        }
    }

    val pendingResultStore = RideResultStore()

    /** The same [pendingResultStore], as the main screen names it. */
    val rideResult: RideResultStore get() = pendingResultStore

    /** Emits true once an unlock has succeeded ([riskStateSubject]). */
    fun unlockSuccess(): Observable<Boolean> = riskStateSubject

    fun state(): EBikeRidingState = ridingState


    fun setRidingState(t: EBikeRidingState) {
        stateHolder.state = t
    }

    /**
     * Restores the state stashed during unlocking, or NotRiding if none was stashed.
     */
    fun resetRidingState() {
        Timber.d("ebike reset state $lastRidingState")
        setRidingState(lastRidingState ?: EBikeRidingState.NotRiding)
    }

    var riderRecord: BleUnlockSession? = null

    fun onLockEvent(lockEvent: UnlockResult, annotatedTime: AnnotatedTime) {
        when (lockEvent) {
            is UnlockResult.UnlockInfoGot -> if (ridingState !is EBikeRidingState.Riding) { //骑行中状态不能被扰动
                lockEvent.run { setRidingState(EBikeRidingState.Unlocking(bikeInfo, prizeInfo, annotatedTime)) }
            }
            is UnlockResult.UnlockSuccess -> {
                // Updated on every UnlockSuccess event, even when the state below is not
                // Unlocking.
                tempLockCountStore.value = (lockEvent.tempStopMax ?: "")

                (stateHolder.state as? EBikeRidingState.Unlocking)?.run {
                    // Promotes only from Unlocking and throws if its bikeInfo is null. The time
                    // and the later fields start at 0 or null; the next server refresh replaces
                    // the whole state object.
                    setRidingState(EBikeRidingState.Riding(bikeInfo!!, treasurePrize, lockEvent.orderId, AnnotatedTime(0), 0, null, null, null))
                    riskStateSubject.onNext(true)
                }
            }
        }
    }

    /**
     * Subscribers receive the holder's stream, in which null is already mapped to NotRiding.
     */
    override fun subscribeActual(observer: Observer<in EBikeRidingState>) {
        stateHolder.subscribe(observer)
    }

    override fun getValue(): EBikeRidingState = ridingState


    /**
     * 刷新骑行中状态: 已登录且不在解锁中时向后台请求骑行状态.
     * 解锁中收到的状态只暂存到lastRidingState, 否则直接设置为当前状态.
     */
    fun refreshRidingState(): Completable = if (
            api.userSession.isLoggedIn //在登陆状态中
            && (ridingState !is EBikeRidingState.Unlocking)  //解锁状态下不触发获取骑行状态
    )
        /**
         * This runs only if the user is logged in and not Unlocking when the call is made.
         */
        api.cacheCompletableByKey("ebike_riding.update") {
            val userId = api.userSession.userId
            api.http.ioRequest("/api/windmill/rentmgr/getridestate.do",
                    MapBuilder.of("userid", userId, "mileage", (modelApp.locationRecorder.getDistance().value as Number).toDouble()),
                    EBikeRidingStateApiResponse)
                    .observeMainSingle()
                    .map {
                        val state = eBikeridingStateApiPrettier.to(it.component1())
                        // Checked again when the response arrives, because an unlock may have
                        // started while the request was in flight. In that case the Unlocking
                        // state is kept and the server state is only stashed.
                        if (stateHolder.state is EBikeRidingState.Unlocking) { //解锁中只暂存状态
                            lastRidingState = state
                        } else {
                            setRidingState(state)
                        }
                    }.toCompletable()
        } else Completable.complete()

    val resetDelay: Int get() = 900

}
