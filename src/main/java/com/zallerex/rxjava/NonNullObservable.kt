/*
 * Subclasses expose a non-null current value beside their stream of values.
 */
package com.zallerex.rxjava

import io.reactivex.Observable

/**
 * An observable source that always holds a current value.
 */
abstract class NonNullObservable<T : Any> : Observable<T>() {
    abstract val value: T
}
