/*
 * Re-emits each error item five seconds later; given to retryWhen, this spaces retries five
 * seconds apart with no limit.
 */
package com.zallerex.mobikeapp.pay.activity

import io.reactivex.functions.Function
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

internal object DelayRetryFunction : Function<Flowable<Throwable>, Flowable<Throwable>> {
    override fun apply(errors: Flowable<Throwable>): Flowable<Throwable> = errors
        .delay(5, TimeUnit.SECONDS)
}
