package com.zallerex.push.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

// Holds the latest value and emits only when it changes; observers are notified on the main thread.
class LatestValueObservable<T : Any> : Observable<T>() {

    private val subject: BehaviorSubject<T> = BehaviorSubject.create()

    /**
     * Before any setValue the subject holds no value.
     */
    fun getValue(): T? = subject.value

    /**
     * Each subscriber gets the current value first, then later changes, delivered on the main
     * thread.
     */
    override fun subscribeActual(observer: Observer<in T>) {
        subject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun setValue(value: T) {
        // Equal values, by equals, are dropped, so setting the same value twice emits once.
        if (subject.value != value) {
            subject.onNext(value)
        }
    }
}
