package com.zallerex.rxjava

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Exposes subscribeActual so an observer can be attached without going through
 * Observable.subscribe.
 */
abstract class NullableObservable<T> : Observable<T>() {
    fun subscribeObserver(observer: Observer<in T>) {
        subscribeActual(observer)
    }

    /**
     * Null here also covers a subject that has no value yet.
     */
    fun isNull(): Boolean {
        return getValue() == null
    }

    abstract fun getValue(): T?
}

/**
 * The current value in Kotlin's property form, as Kotlin callers read it.
 */
val <T> NullableObservable<T>.value: T? get() = getValue()
