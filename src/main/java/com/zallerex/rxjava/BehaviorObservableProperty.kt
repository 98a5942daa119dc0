/*
 * Backs the value with a BehaviorSubject: writing pushes the new value to every subscriber, and
 * reading returns the latest item.
 */
package com.zallerex.rxjava

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

/**
 * A value that always exists, seeded at construction; subscribers get the current one, then each
 * change.
 */
class BehaviorObservableProperty<T : Any>(initial: T) : Observable<T>() {
    private val subject: BehaviorSubject<T> = BehaviorSubject.createDefault(initial)

    /**
     * Seeded at construction, the subject is never empty, so the assertion holds. Writing an equal
     * value emits it again.
     */
    var value: T
        get() = subject.value!!
        set(value) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
