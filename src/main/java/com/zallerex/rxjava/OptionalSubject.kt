/*
 * Wraps a BehaviorSubject that starts empty unless a default is given, so each new observer gets
 * the latest value, if any, and then later changes, subscribed on the io scheduler and delivered
 * on the Android main thread.
 */
package com.zallerex.rxjava

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class OptionalSubject<T : Any>(def: T? = null) : SafeObservable<T>() {
    protected val subject: BehaviorSubject<T> = (def?.let {
        BehaviorSubject.createDefault<T>(it)
    } ?: BehaviorSubject.create<T>())

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * A value equal to the current one is not emitted; with no current value, any value passes.
     */
    open fun setValue(value: T) {
        if (value != subject.value) {
            subject.onNext(value)
        }
    }

    fun complete() {
        subject.onComplete()
    }

    override fun getValue(): T? {
        return subject.value
    }
}
