/*
 * RxJava error consumer that discards every throwable without logging or rethrowing it.
 */
package com.zallerex.mobikeapp.ebike

import io.reactivex.functions.Consumer

object IgnoreErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ignoreError(t)
    }

    fun ignoreError(e: Throwable) {
    }
}
