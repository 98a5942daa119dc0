/*
 * Keeps the latest riding state, which may be null, and pushes each change to subscribers through
 * a BehaviorSubject seeded with None. Every write goes through notifyObservers, which updates the
 * stored Optional before emitting it, so the getter and the stream stay in step.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.rxjava.NullableObservable
import io.reactivex.Observer
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

/**
 * 简单的状态机 - 状态持有者
 * 维护当前的状态, 向所有订阅者广播.
 * 状态支持null的外部设置, 内部使用Optional保存, 当状态为空时给外部广播为非骑行.
 */
class RidingStateHolder : NullableObservable<EBikeRidingState>() {

    private var storedState: Optional<EBikeRidingState> = None
    private val stateSubject = BehaviorSubject.createDefault<Optional<EBikeRidingState>>(None)

    private inner class NotRidingResetListener : Consumer<Long> {
        override fun accept(t: Long) {
            notifyObservers(EBikeRidingState.NotRiding)
        }
    }


    var state : EBikeRidingState?
        get() = storedState.toNullable()
        set(value) = notifyObservers(value)

    override fun getValue(): EBikeRidingState? = state

    override fun subscribeActual(observer: Observer<in EBikeRidingState>) {
        // Observers never receive null: an empty Optional reaches them as NotRiding, while
        // getValue still returns null.
        stateSubject.map { it.toNullable() ?: EBikeRidingState.NotRiding }.subscribe(observer)
    }

    private fun notifyObservers(t: EBikeRidingState?) {
        this.storedState = t.toOptional()
        stateSubject.onNext(storedState)
    }
}
