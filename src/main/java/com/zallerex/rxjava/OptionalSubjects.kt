/*
 * Helpers for default subjects that hold an Optional value.
 */
package com.zallerex.rxjava

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Whether the subject holds a value (not None).
 */
fun <T : Any> DefaultSubject<Optional<T>>.check(): Boolean = getValue() is Some

/**
 * The value held, or else what [load] gives.
 */
fun <T : Any> DefaultSubject<Optional<T>>.whenNone(load: Single<T>): Observable<T> {
    val current = getValue().toNullable()
    // load is subscribed only when nothing is held, and its result is not written back into the
    // subject.
    return if (current != null) Observable.just(current) else load.toObservable()
}
