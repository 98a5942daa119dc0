/*
 * Holds the settings of one filterSimilarRequest call; each subscription subscribes the source
 * with a new FilterSimilarObserver, which reads these fields through its owner reference.
 */
package com.zallerex.rxjava

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

internal class SimilarRequestOnSubscribe<T, U>(
        val observable: Observable<T>,
        val disposable: CompositeDisposable?,
        val requestFactory: ((T) -> Single<U>),
        val onRequestError: (Throwable) -> Unit,
        val isSimilar: (T, T) -> Boolean
) : ObservableOnSubscribe<U> {
    override fun subscribe(emitter: ObservableEmitter<U>) {
        observable.subscribe(FilterSimilarObserver(this, emitter))
    }
}
