/*
 * Writes each ride-hailing request outcome to Timber as one info line.
 */
package com.zallerex.mobikeapp.car.utils

import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import timber.log.Timber

/**
 * Log of the ride-hailing requests: each answer is written with the business step it belongs to
 * and whether the step succeeded.
 */
object TaxiLogger {
    fun log(result: RequestResult?, biz: String, status: String) {
        // A null result prints as null.
        Timber.i("taxi %s %s: %s", biz, status, result)
    }
}
