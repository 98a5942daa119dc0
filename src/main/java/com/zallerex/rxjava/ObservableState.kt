/*
 * Subclasses supply current, which may be null, alongside the stream.
 */
package com.zallerex.rxjava

import io.reactivex.Observable

/**
 * An observable source whose latest state can also be read at once.
 */
abstract class ObservableState<T> : Observable<T>() {
    abstract fun current(): T
}
