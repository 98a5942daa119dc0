/*
 * Error consumer that tests whether the throwable is a BleUnlockException and then returns.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.functions.Consumer

internal object BleErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // 用于简单的错误判断
        val isBleError = throwable is BleUnlockException
    }
}
