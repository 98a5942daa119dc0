/*
 * Maps any error to Unit after printing its stack trace to standard error.
 */
package com.zallerex.mobikeapp.util

import io.reactivex.functions.Function

object ErrorPrintingMapper : Function<Throwable, Unit> {
    override fun apply(t: Throwable) {
        t.printStackTrace()
    }
}
