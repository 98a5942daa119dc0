package com.zallerex.rxjava

import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds a current value that always exists, seeded with the constructor default, and replays it to
 * each new subscriber.
 */
open class DefaultSubject<T : Any>(def: T) : SafeSubscriber<T>() {
    protected val subject: BehaviorSubject<T> = BehaviorSubject.createDefault<T>(def)

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }

    open fun setValue(value: T) {
        // Equal values are dropped, so subscribers only see changes.
        if (value != subject.value) {
            subject.onNext(value)
        }
    }

    override fun getValue(): T {
        return subject.value!!
    }
}

/**
 * The current value in Kotlin's property form, as Kotlin callers read and write it.
 */
var <T : Any> DefaultSubject<T>.value: T
    get() = getValue()
    set(value) = setValue(value)
