/*
 * Turns a value supplied later into a Single: subscribing stores that subscriber's emitter and
 * runs the optional callback, and emit hands the value to it once.
 */
package com.zallerex.rxjava

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class DeferredSingle<T>(
        onSubscribe: (() -> Unit)? = null
) {

    private var observer: SingleEmitter<in T>? = null
    val single: Single<T>

    init {
        this.single = Single.create(SingleOnSubscribe<T> {
            observer = it
            onSubscribe?.invoke()
        })
    }

    /**
     * Only the latest subscriber gets the value; a call before any subscription, or a repeated
     * call, finds no emitter and drops the value.
     */
    fun emit(value: T) {
        observer?.onSuccess(value)
        observer = null
    }
}
