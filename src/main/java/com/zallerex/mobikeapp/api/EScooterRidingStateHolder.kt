/*
 * setValue cancels the manager's pending timer and starts a new one only for Unlocking. It then
 * stores and emits the state. The timer's disposable lives on the manager, so the manager shares
 * it with this holder.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.rxjava.NullableObservable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * 电滑板车的状态持有者: 维护当前的状态, 向所有订阅者广播, 状态为空时广播为非骑行.
 * 解锁中的状态在 [RidingStateManager.pollPeriod] 秒后由 [RidingStateTimeoutListener] 置回非骑行.
 */
class EScooterRidingStateHolder(private val manager: RidingStateManager) : NullableObservable<EScooterRidingState>() {

    private var storedState: Optional<EScooterRidingState> = None
    private val stateSubject = BehaviorSubject.createDefault<Optional<EScooterRidingState>>(None)

    override fun getValue(): EScooterRidingState? = storedState.toNullable()

    fun setValue(state: EScooterRidingState?) {
        // Any new state cancels the earlier timer, so a second Unlocking restarts the full wait.
        // With pollPeriod 10, the timeout comes 10 seconds after the latest Unlocking.
        manager.stateDisposable?.dispose()
        manager.stateDisposable = if (state is EScooterRidingState.Unlocking)
            Observable.timer(manager.pollPeriod.toLong(), TimeUnit.SECONDS).subscribe(RidingStateTimeoutListener(this))
        else null
        storedState = state.toOptional()
        stateSubject.onNext(storedState)
    }

    override fun subscribeActual(observer: Observer<in EScooterRidingState>) {
        // A new subscriber gets the latest state at once, and NotRiding before any state is set,
        // while getValue returns null then.
        stateSubject.map { it.toNullable() ?: EScooterRidingState.NotRiding }.subscribe(observer)
    }
}
