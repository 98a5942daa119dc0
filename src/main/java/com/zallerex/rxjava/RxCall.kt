package com.zallerex.rxjava

import io.reactivex.Single

/**
 * A request's call, run when subscribed.
 */
typealias RxCall<T> = Single<T>
