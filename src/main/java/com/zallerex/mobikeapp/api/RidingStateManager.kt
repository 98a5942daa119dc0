/*
 * Tracks the user's e-scooter riding state and publishes it as an observable whose value falls
 * back to NotRiding. State is kept in an EScooterRidingStateHolder and changes through
 * dispatchState, through unlock events in onLockEvent, and through server syncs in
 * syncRidingState. Syncs are triggered by login changes, by push messages of type 3 and 4, and by
 * a one-minute poll that runs only while the state is Riding. While an unlock is in progress, a
 * sync result is held in pendingState rather than applied, and resetState later dispatches it. An
 * unlock success also stores the temporary-lock limit and emits true on stateSubject.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.android.app.AppContext
import com.zallerex.android.os.MainThread
import com.zallerex.mobikeapp.data.AnnotatedTime
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.EScooterRidingStateApiResponse
import com.zallerex.mobikeapp.data.eScooterRidingStateApiPrettier
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.push.PushMessageWithId
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class RidingStateManager : NullableObservable<EScooterRidingState>() {
    private val httpClient = ApiClient()
    /**
     * The package name plus "_api" is the preference scope that both preference subjects below
     * share.
     */
    private val apiCacheKey: String = AppContext.get().packageName + "_api"
    val stateSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()
    private val unlockTreasureHackPref: PreferenceDefaultSubject<String> = PreferenceDefaultSubject<String>(apiCacheKey, "escooter_riding.unlockTreasureInfoHack", "", d.h())
    /**
     * Written on each UnlockSuccess with tempStopMax, or with "" when the event carries none.
     */
    private val tempLockMaxTimesPref: PreferenceDefaultSubject<String> = PreferenceDefaultSubject<String>(apiCacheKey, "escooter.riding.tempLockMaxTimes", "", d.h())
    private val stateHolder = EScooterRidingStateHolder(this)

    internal var stateDisposable: Disposable? = null
    private var statusHandler: BleUnlockSession? = null

    /**
     * Set by syncRidingState when a result arrives during Unlocking. resetState dispatches it but
     * never clears it.
     */
    var pendingState: EScooterRidingState? = null

    /**
     * Non-null only while the one-minute poll is running. The self-subscription below starts it on
     * Riding and disposes it on any other state.
     */
    var pollDisposable: Disposable? = null

    init {
        this.subscribe { state: EScooterRidingState? ->
            if (state is EScooterRidingState.Riding) {
                // The null check keeps repeated Riding emissions, such as sync updates, from
                // stacking extra intervals.
                if (pollDisposable == null) {
                    pollDisposable = Observable.interval(
                        1,
                        TimeUnit.MINUTES
                    ).subscribe { `_`: Long? -> this.syncRidingState() }
                }
            } else {
                if (pollDisposable != null) {
                    pollDisposable!!.dispose()
                    pollDisposable = null
                }
            }
        }
        // A zero delay still defers the login subscription to a later main-thread pass instead of
        // running it inside the constructor.
        MainThread.postOnMainThreadDelayed({
            ApiHubHolder.getInstance().userSession.loggedInObservable().subscribe(Consumer { loggedIn: Boolean ->
                if (loggedIn) {
                    syncRidingState()
                } else {
                    // Logging out forces NotRiding locally without a server call.
                    dispatchState(EScooterRidingState.NotRiding)
                }
            })
        }, 0)

        ApiHubHolder.getInstance().pushClient.messages
            .subscribe { pushMessageWithId: PushMessageWithId ->
                val result: Boolean = ApiHubHolder.getInstance().userSession.isLoggedIn
                // Pushes are ignored entirely while logged out.
                if (result) {
                    Timber.d("ebike push " + pushMessageWithId.toString())

                    pushMessageWithId.toString()
                    // Type 3 triggers a sync whenever a ride or unlock is known locally, for
                    // example when the state is Riding or Unlocking.
                    if (this.value !is EScooterRidingState.NotRiding && pushMessageWithId.message.ty == 3) {
                        Timber.d("ebike push 1")
                        syncRidingState()
                    }

                    // Type 4 triggers a sync only when no ride is active or being unlocked, so a
                    // type 4 push does nothing while the state is Riding.
                    if (this.value !is EScooterRidingState.Riding && this.value !is EScooterRidingState.Unlocking && pushMessageWithId.message.ty == 4) {
                        Timber.d("ebike push 2")
                        syncRidingState()
                    }
                }
            }
    }

    /**
     * The holder may be empty, in which case readers see NotRiding, never null.
     */
    override fun getValue(): EScooterRidingState =
        stateHolder.getValue() ?: EScooterRidingState.NotRiding

    /**
     * Always 15 * 60 = 900.
     */
    val pollPeriod: Int
        get() = 15 * 60

    /** Emits true once an unlock has succeeded ([stateSubject]). */
    fun unlockSuccess(): Observable<Boolean> = stateSubject

    fun state(): EScooterRidingState = getValue()

    fun dispatchState(state: EScooterRidingState) {
        stateHolder.setValue(state)
    }

    fun onLockEvent(
        lockEvent: UnlockResult,
        unlockAnnotatedTime: AnnotatedTime
    ) {
        // UnlockInfoGot during an active ride is ignored, so the ride is not replaced by an
        // Unlocking state.
        if (lockEvent is UnlockResult.UnlockInfoGot && this.value !is EScooterRidingState.Riding) {
            dispatchState(
                EScooterRidingState.Unlocking(
                    lockEvent.bikeInfo,
                    unlockAnnotatedTime
                )
            )
        }

        if (lockEvent is UnlockResult.UnlockSuccess) {
            val tempStopMax: String? = lockEvent.tempStopMax
            tempLockMaxTimesPref.setValue(tempStopMax ?: "")
            // Read straight from the holder. Riding is entered only from a stored Unlocking state
            // and takes its bikeInfo, while the start time and the two doubles begin at zero.
            val bikeInfo = (stateHolder.getValue() as? EScooterRidingState.Unlocking)?.bikeInfo
            if (bikeInfo != null) {
                dispatchState(
                    EScooterRidingState.Riding(
                        bikeInfo,
                        lockEvent.orderId,
                        AnnotatedTime(0),
                        0.0,
                        0.0
                    )
                )
            }
            // Emitted on every UnlockSuccess, even when no Unlocking state existed to turn into
            // Riding.
            stateSubject.onNext(true)
        }
    }

    fun resetState() {
        Timber.d("ebike reset state " + this.pendingState)
        // Falls back to NotRiding when no sync result was held back.
        dispatchState(pendingState ?: EScooterRidingState.NotRiding)
    }

    protected override fun subscribeActual(observer: Observer<in EScooterRidingState>) {
        stateHolder.subscribeObserver(observer)
    }

    fun getStatusHandler(): BleUnlockSession? {
        return statusHandler
    }

    fun setStatusHandler(statusHandler: BleUnlockSession?) {
        this.statusHandler = statusHandler
    }

    fun syncRidingState(): Completable {
        // Skipped while Unlocking so that server state does not overwrite the local unlock. In
        // that case, or when logged out, it completes at once.
        return if (ApiHubHolder.getInstance().userSession.isLoggedIn && this.value !is EScooterRidingState.Unlocking) {
            // Keyed by "escooter_riding.update", and that key is shared by every caller of this
            // method.
            ApiHubHolder.getInstance().cacheCompletableByKey(
                "escooter_riding.update"
            ) {
                observeMainSingle(
                    ApiHubHolder.getInstance().okHttpClient.ioRequest(
                        "/api/intl/transport/ridingState",
                        LinkedHashMap(),
                        EScooterRidingStateApiResponse.Companion
                    )
                ).map { (data) ->
                    val result: EScooterRidingState = eScooterRidingStateApiPrettier.to(data)
                    // The holder is checked again when the response arrives, because an unlock may
                    // have begun after the request was sent.
                    if (stateHolder.getValue() is EScooterRidingState.Unlocking) {
                        pendingState = result
                    } else {
                        // Read from the shared instance in EScooterRidingApiHolder, not from this
                        // object.
                        val before: EScooterRidingState =
                            EScooterRidingApiHolder.escooterRidingApi.getValue()
                        var after: EScooterRidingState = result
                        if (result is EScooterRidingState.Riding && before is EScooterRidingState.Riding) {
                            // For example, a stored Riding with orderId "A" plus a server Riding
                            // with orderId "" gives Riding with "A". A non-empty server id
                            // replaces the stored one.
                            if (result.orderId.isEmpty()) {
                                after = result.copy(orderId = before.orderId)
                            }
                        }
                        stateHolder.setValue(after)
                    }
                }.toCompletable()
            }
        } else {
            Completable.complete()
        }
    }
}
