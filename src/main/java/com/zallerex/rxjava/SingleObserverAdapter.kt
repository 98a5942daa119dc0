/*
 * Receives one request's outcome for a FilterSimilarObserver; the request's Disposable marks it
 * pending, and success or error clears it so the next upstream value may start a request.
 */
package com.zallerex.rxjava

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

internal class SingleObserverAdapter<T, U>(
        private val outer: FilterSimilarObserver<T, U>,
        private val item: T
) : SingleObserver<U> {

    override fun onSubscribe(d: Disposable) {
        outer.owner.disposable?.add(d)
        outer.setDisposable(d)
    }

    /**
     * Only a success records item as the value that new inputs are compared against; the result is
     * dropped if downstream was disposed.
     */
    override fun onSuccess(result: U & Any) {
        outer.setValue(item)
        outer.setDisposable(null)
        with(outer.emitter) {
            if (!isDisposed) {
                onNext(result)
            }
        }
    }

    /**
     * A failed request leaves the stream open and passes the error to onRequestError instead.
     */
    override fun onError(e: Throwable) {
        outer.setDisposable(null)
        outer.owner.onRequestError(e)
    }
}
