/*
 * An unseeded BehaviorSubject means that subscribers joining before the first non-null update
 * receive nothing until one arrives.
 */
package com.zallerex.rxjava

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

/**
 * A variable that subscribers follow: each gets the latest value, then every update. RxJava
 * carries no nulls, so a null update is not passed on.
 */
open class ObservableVariable<T> : Observable<T>() {
    /**
     * Typed Any because T may be nullable. The cast in subscribeActual holds because only non-null
     * T values are pushed.
     */
    private val subject: BehaviorSubject<Any> = BehaviorSubject.create()

    open fun update(value: T) {
        if (value != null) {
            subject.onNext(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun subscribeActual(observer: Observer<in T>) {
        (subject as Observable<T>).subscribe(observer)
    }
}
