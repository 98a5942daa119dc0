/*
 * Prints the throwable's stack trace and maps it to Unit.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Function

internal object PrintStackTraceConsumer : Function<Throwable, Unit> {
    override fun apply(t: Throwable) {
        t.printStackTrace()
    }
}
