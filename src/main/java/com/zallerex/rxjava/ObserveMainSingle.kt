/*
 * Puts a Single's work on the io scheduler and its result on the main thread. The second form
 * gives Java callers the same as a plain function.
 */
package com.zallerex.rxjava

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request on the io scheduler and delivers its result on the main thread.
 */
fun <T> Single<T>.observeMainSingle(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("observeMainSingleOf")
fun <T> observeMainSingle(single: Single<T>): Single<T> = single.observeMainSingle()
