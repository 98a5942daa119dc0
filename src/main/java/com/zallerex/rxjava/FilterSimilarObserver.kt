package com.zallerex.rxjava

import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class FilterSimilarObserver<T, U>(
        val owner: SimilarRequestOnSubscribe<T, U>,
        val emitter: ObservableEmitter<U>
) : Observer<T> {

    /**
     * Not null while a request is in flight; SingleObserverAdapter sets and clears it.
     */
    private var disposable: Disposable? = null
    /**
     * The item of the last successful request; failed requests never update it.
     */
    private var value: T? = null

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun setValue(value: T?) {
        this.value = value
    }

    override fun onError(e: Throwable) {
        emitter.onError(e)
    }

    override fun onComplete() = emitter.onComplete()

    /**
     * The upstream subscription is tracked in the owner's CompositeDisposable, when one was
     * given, and is linked to the emitter, so disposing the subscriber stops it.
     */
    override fun onSubscribe(d: Disposable) {
        owner.disposable?.add(d)
        emitter.setDisposable(d)
    }

    private fun subscribeSingle(item: T) {
        // The request's result goes through SingleObserverAdapter, which updates the state here.
        owner.requestFactory(item).subscribe(SingleObserverAdapter(this, item))
    }

    override fun onNext(item: T & Any) {
        // while a request is pending, incoming values are skipped
        if (disposable != null) {
            return
        }
        if (value == null) {
            // no previous value to compare with, perform request
            subscribeSingle(item)
        } else if (!owner.isSimilar(value!!, item)) {
            // if values are not similar perform request
            subscribeSingle(item)
        }
    }

}
