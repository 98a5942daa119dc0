package com.zallerex.rxjava

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Same hook as NullableObservable, without the isNull helper.
 */
abstract class ValueObservable<T> : Observable<T>() {
    fun subscribeObserver(observer: Observer<in T>) {
        subscribeActual(observer)
    }

    abstract fun getValue(): T?
}

/**
 * The current value in Kotlin's property form, as Kotlin callers read it.
 */
val <T> ValueObservable<T>.value: T? get() = getValue()
