/*
 * Reports a failed unlock to EventReporter and BabelEventLogger. Each report carries the time
 * elapsed since startTime and whether the error was a timeout.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.event.BabelEventLogger
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures

internal class UnlockFailureConsumer(
    private val startTime: Long,
    private val orderId: String,
    private val code: String,
    private val gpsType: Int?,
    private val bikeType: BikeType
) : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val elapsedTime = System.currentTimeMillis() - startTime
        // Only UnlockTimeoutException is labelled TIMEOUT / UnlockTimeOut. Every other throwable,
        // including BleUnlockException, is reported as FAIL / UnlockFail.
        val isTimeOut = throwable is UnlockTimeoutException
        EventReporter.trackUnlock(if (isTimeOut) "TIMEOUT" else "FAIL",
                              orderId,
                              ExpFeatures.bikeHelpLocation,
                              err = code,
                              gpsType = gpsType,
                              expElapsedTime = elapsedTime)
        // Bike type is logged as 0 when gpsType is 1 and as bikeType.value otherwise, including
        // for a null gpsType. The error text is throwable.toString().
        BabelEventLogger.logError("zallerex_unlock_event_v2", "", mapOf("zallerex_action_name" to if (isTimeOut) "UnlockTimeOut" else "UnlockFail",
                                            "zallerex_biketype" to if (gpsType == 1) 0 else bikeType.value,
                                            "zallerex_error_message" to throwable.toString(),
                                            "zallerex_unlock_time" to elapsedTime))
    }
}
