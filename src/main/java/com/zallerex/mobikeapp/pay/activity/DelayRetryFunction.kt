package com.zallerex.mobikeapp.pay.activity

import io.reactivex.functions.Function
import io.reactivex.g
import java.util.concurrent.TimeUnit

/**
 * Retry handler that re-emits each upstream error delayed by 5 seconds, so a retry fires 5 seconds
 * after every failure.
 */
private object DelayRetryFunction : Function<g<Throwable>, g<Throwable>> {
    override fun apply(errors: g<Throwable>): g<Throwable> = errors
        .a(5, TimeUnit.SECONDS)
}
