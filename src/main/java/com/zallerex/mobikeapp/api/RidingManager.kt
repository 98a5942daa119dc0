/*
 * Holds the rider's current ride state and publishes it as an observable. updateRidingState writes
 * the state field and pushes it through the inner RidingStateStore, which is what every subscriber
 * of the manager listens to. refreshRideState fetches the ride from the riding info endpoint,
 * converts it with ridingStateApiPrettier and applies it. Two inner stores keep the last ride
 * result and fence penalty in preferences scoped to the user id, and ModalCompletion waits for the
 * result store to be emptied.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.zallerex.android.os.MainThread
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.data.AnnotatedTime
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeRideStateData
import com.zallerex.mobikeapp.data.BikeRideStateDataResponse
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.BikeUnlockConfirmResponse
import com.zallerex.mobikeapp.data.ForceLockResponse
import com.zallerex.mobikeapp.data.ForceLockWarn
import com.zallerex.mobikeapp.data.I18nFencePenaltyInfo
import com.zallerex.mobikeapp.data.LocationOnPublicAreaResponse
import com.zallerex.mobikeapp.data.LockBikeByQRResponse
import com.zallerex.mobikeapp.data.LockBikeConfirmInfo
import com.zallerex.mobikeapp.data.ParkingCodeDamagedReportResponse
import com.zallerex.mobikeapp.data.RideResultInfo
import com.zallerex.mobikeapp.data.RidingParkingInfo
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.data.TrackLocation
import com.zallerex.mobikeapp.data.UnlockData
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo
import com.zallerex.mobikeapp.data.ridingStateApiPrettier
import com.zallerex.mobikeapp.event.BleUnlockLogEntry
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderEntry
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.common.util.MapBuilder
import com.zallerex.mqtt.Message2
import com.zallerex.mqtt.MqttManager
import com.zallerex.push.PushMessageWithId
import com.zallerex.rxjava.ObservableState
import com.zallerex.rxjava.ObservableVariable
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.observeMainSingle

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import org.snailya.kotlinparsergenerator.d

import timber.log.Timber

/**
 * Is itself the ride-state observable. current() answers from the ridingState field, while
 * subscriptions are routed to stateStore, so the two stay in step only when state goes through
 * updateRidingState.
 */
class RidingManager(
    private val api: ApiHub
) : ObservableState<RidingState?>() {

    /**
     * Inner so it can read api. Its preference scope is the user id at the moment the store is
     * first built, and it does not follow later sign-ins.
     */
    inner class FencePenaltyStore : ObservableState<Optional<I18nFencePenaltyInfo>>() {
        private val i18nFencePenalty: PreferenceDefaultSubject<Optional<I18nFencePenaltyInfo>>
        init {
            MainThread.postOnMainThreadDelayed(Runnable {}, 0L)
            // An empty user id becomes the scope when userId is null, and None is the value until
            // a penalty has been stored.
            i18nFencePenalty = PreferenceDefaultSubject(api.userSession.userId.orEmpty(), "riding.fencePenaltyResult.i18n", None, I18nFencePenaltyInfo.Companion.optionalAdapter())
        }

        /**
         * Reads the preference's value directly, without subscribing.
         */
        override fun current(): Optional<I18nFencePenaltyInfo> = i18nFencePenalty.getValue()

        fun clearFencePenalty(): io.reactivex.Completable = TODO()

        /**
         * Subscribers observe the preference subject itself, so they see any value written to it.
         */
        override fun subscribeActual(observer: Observer<in Optional<I18nFencePenaltyInfo>>) {
            i18nFencePenalty.subscribe(observer)
        }
    }

    /**
     * Both preferences take their user scope when the manager builds this store, which happens
     * once during construction.
     */
    inner class RideResultStore : ObservableState<Optional<RideResultInfo>>() {
        /**
         * Defaults to the empty string, meaning no order is waiting for its result to be shown.
         */
        private val pendingOrderId: PreferenceDefaultSubject<String> = PreferenceDefaultSubject(api.userSession.userId.orEmpty(), "riding.pendingShowRideResultOrderId", "", d.h())
        private val rideResult: PreferenceDefaultSubject<Optional<RideResultInfo>>
        init {
            MainThread.postOnMainThreadDelayed(Runnable {}, 0L)
            rideResult = PreferenceDefaultSubject(api.userSession.userId.orEmpty(), "riding.result", None, RideResultInfo.Companion.optionalAdapter())
        }

        override fun current(): Optional<RideResultInfo> = TODO()

        fun submitRideResult(orderId: String, result: String): io.reactivex.Completable = TODO()

        /**
         * Returns the stored result once and clears it, as the e-bike store's consumeRideResult
         * does, so the main screen shows each result once.
         */
        fun getResult(): RideResultInfo? = rideResult.getValue().apply { rideResult.setValue(None) }.toNullable()

        /**
         * The store forwards to the rideResult preference only, so pendingOrderId changes reach no
         * subscriber through it.
         */
        override fun subscribeActual(observer: Observer<in Optional<RideResultInfo>>) {
            rideResult.subscribe(observer)
        }
    }

    /**
     * Behaves exactly as ObservableVariable, because update only delegates to super.
     */
    inner class RidingStateStore : ObservableVariable<RidingState?>() {
        override fun update(value: RidingState?) {
            super.update(value)
        }
    }

    /**
     * Only setRidingSession writes this field and getRidingSession reads it; nothing else in the
     * manager uses it.
     */
    private var ridingSession: RidingSession? = null


    private var stateDisposable: Disposable? = null
    private var unlockDisposable: Disposable? = null

    /**
     * Read by current() and state(). setRidingState and updateRidingState both write it.
     */
    private var ridingState: RidingState? = null

    /**
     * Property initializers and init blocks run in declaration order. This block runs before
     * unlockTreasureInfo, stateStore and the stores below exist, so it must not touch them.
     */
    init {
        api.pushClient.messages.subscribe { message: PushMessageWithId -> }
        if (ExpFeatures.isUseMqtt) {
            Timber.d("mqtt subscibe.....")
            MqttManager.observeMessages().subscribe { message: Message2 -> }
        }
    }

    /**
     * Persisted per user with api.userSession.userId.orEmpty() as the scope.
     */
    private val unlockTreasureInfo: PreferenceDefaultSubject<String> =
        PreferenceDefaultSubject(api.userSession.userId.orEmpty(), "riding.unlockTreasureInfoHack", "", d.h())

    /**
     * Must stay declared above the second init block. That block subscribes to the manager, which
     * reaches subscribeActual and this field, and if the field were still unset the subscribe
     * would fail.
     */
    private val stateStore: RidingStateStore = RidingStateStore()

    private var currentOrderId: String = ""

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a late caller of
     * unlockSuccess still sees an earlier true.
     */
    private val stateSubject = BehaviorSubject.create<Boolean>()

    /**
     * The subscription goes through subscribeActual into stateStore.
     */
    init {
        subscribe { state: RidingState? -> }
        MainThread.postOnMainThreadDelayed(Runnable {}, 0L)
    }

    private val resultStore = RideResultStore()

    /**
     * Built on the first getFencePenaltyStore call, so its user scope is the user id at that
     * moment rather than at construction.
     */
    private val fencePenaltyResult: FencePenaltyStore by lazy { FencePenaltyStore() }

    fun getRetryCount(): Int = TODO()

    fun endRide(bikeInfo: BikeInfo): io.reactivex.Completable = TODO()

    fun cancelRide(orderId: String): io.reactivex.Completable = TODO()

    fun fetchParkingInfo(
        orderId: String, bikeInfo: BikeInfo
    ): io.reactivex.Single<RidingParkingInfo> = TODO()

    fun reportDamagedParking(
        orderId: String, images: List<String>,
    ): io.reactivex.Single<ParkingCodeDamagedReportResponse> = TODO()

    fun unlock(
        bikeId: String,
        beforeUnlock: (UnlockProgress) -> io.reactivex.Single<Unit>,
        treasurePrize: io.reactivex.Single<UnlockTreasurePrizeInfo>,
        logBleUnlock: (BleUnlockLogEntry, String) -> Unit,
        bikeType: BikeType,
        useBle: Boolean,
        isRetry: Boolean,
        attempt: Int,
        source: String,
        fromScan: Boolean,
        unlockType: Int,
        isReserved: Boolean,
        unlockData: UnlockData,
        extra: String
    ): io.reactivex.Single<UnlockResult> = TODO()

    private fun handleTreasurePrize(
        session: UnlockSession, time: AnnotatedTime, treasurePrize: io.reactivex.Single<UnlockTreasurePrizeInfo>
    ) {
        TODO()
    }

    fun isWithinFence(
        orderId: String, distance: Double, entries: List<LocationRecorderEntry>
    ): Boolean = TODO()

    fun buildTrack(
        orderId: String, distance: Double, entries: List<LocationRecorderEntry>
    ): TrackLocation = TODO()

    fun lockBike(bikeInfo: BikeInfo): io.reactivex.Completable = TODO()

    fun lockBikeByQr(qr: String): io.reactivex.Single<LockBikeByQRResponse> = TODO()

    fun cancelReservation(bikeInfo: BikeInfo): io.reactivex.Completable = TODO()

    fun getRidingSession(): RidingSession? = ridingSession

    // No file names this request's path; chosen beside the lock's confirm (rentmgr/lockBikeConfirm.do).
    fun confirmUnlock(): io.reactivex.Single<BikeUnlockConfirmResponse> =
        api.okHttpClient.ioRequest("/api/v2/rentmgr/unlockBikeConfirm.do", MapBuilder.of("userid", api.userSession.userId), BikeUnlockConfirmResponse)

    fun getStateSubject(): BehaviorSubject<Boolean> = stateSubject

    /**
     * Fetches the ride of the signed-in user and hands it to the subscribers; a guest has no ride
     * to fetch, and a failed request leaves the last state in place.
     */
    fun refreshRideState(): Disposable =
        if (!api.userSession.isLoggedIn) Disposables.disposed()
        else getRideState().map { ridingStateApiPrettier.to(it) }.observeMainSingle()
            .subscribe({ updateRidingState(it) }, { Timber.e(it) })

    // No file names this request's path; chosen beside the ride's info (riding/info).
    fun getForceLockWarn(): io.reactivex.Single<ForceLockWarn> =
        api.okHttpClient.ioRequest("/api/v3/riding/forceLockWarn", MapBuilder.of("userid", api.userSession.userId), ForceLockResponse).map { it.data.warn }

    /**
     * Returns whatever setStateDisposable last stored, or null if it was never called.
     */
    fun getStateDisposable(): Disposable? = stateDisposable

    /**
     * Sends the user id as the only parameter and unwraps the response's data. A failed request
     * ends the Single with an error, and refreshRideState logs that error.
     */
    fun getRideState(): io.reactivex.Single<BikeRideStateData> =
        api.okHttpClient.ioRequest("/api/v3/riding/info", MapBuilder.of("userid", api.userSession.userId), BikeRideStateDataResponse).map { it.data }

    fun getLockConfirm(): io.reactivex.Single<LockBikeConfirmInfo> = TODO()

    fun getPublicAreaLocation(): io.reactivex.Single<LocationOnPublicAreaResponse> = TODO()

    fun getResultStore(): RideResultStore = resultStore

    /** The end of the ride result's display, which the result presenter waits on. */
    val modalCompletion = ModalCompletion()

    /**
     * Inner so the completable reads this manager's resultStore. It waits for the first None the
     * store emits; if the store never emits None, the completable never completes.
     */
    inner class ModalCompletion {
        /** Completes once the stored result has been taken ([RideResultStore.getResult]). */
        val completable: io.reactivex.Completable
            get() = resultStore.filter { it is None }.firstElement().ignoreElement()
    }

    /** The same [resultStore], as the main screen names it. */
    val rideResult: RideResultStore get() = resultStore

    /** Emits true once an unlock has succeeded ([stateSubject]). */
    fun unlockSuccess(): io.reactivex.Observable<Boolean> = stateSubject

    /**
     * Same value as current(): the ridingState field.
     */
    fun state(): RidingState? = current()

    fun getFencePenaltyStore(): FencePenaltyStore = fencePenaltyResult

    /**
     * Answers from the field, not from stateStore, so a value set through setRidingState shows
     * here without having reached subscribers.
     */
    override fun current(): RidingState? = ridingState

    /**
     * Unlike updateRidingState, this does not notify subscribers. For example, setRidingState(s)
     * makes current() return s while observers keep their earlier state.
     */
    fun setRidingState(state: RidingState) {
        ridingState = state
    }

    fun setStateDisposable(disposable: Disposable) {
        stateDisposable = disposable
    }

    fun setRidingSession(session: RidingSession?) {
        ridingSession = session
    }

    /**
     * The field is written before stateStore.update, so an observer that calls current() while
     * being notified already sees the new state. Null is passed on to subscribers as a value.
     */
    fun updateRidingState(state: RidingState?) {
        ridingState = state
        stateStore.update(state)
    }

    /**
     * Every subscriber of the manager is handed to stateStore, which therefore owns delivery of
     * all state updates.
     */
    override fun subscribeActual(observer: Observer<in RidingState?>) {
        stateStore.subscribe(observer)
    }
}
