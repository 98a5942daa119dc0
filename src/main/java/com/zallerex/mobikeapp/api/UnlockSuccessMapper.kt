/*
 * Turns a passing lock-status pair into the final UnlockSuccess. It measures the time since
 * startTime and reports a SUCCESS event with the source type to EventReporter and
 * BabelEventLogger. It then builds the result.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.api.UnlockResult.UnlockSuccess
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.LockStatusInfo
import com.zallerex.mobikeapp.event.BabelEventLogger
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures
import io.reactivex.functions.Function

internal class UnlockSuccessMapper(
    private val startTime: Long,
    private val orderId: String,
    private val gpsType: Int?,
    private val bikeType: BikeType,
    private val hideLockStuck: Boolean
) : Function<Pair<UnlockMessage, LockStatusInfo>, UnlockSuccess> {

    override fun apply(pair: Pair<UnlockMessage, LockStatusInfo>): UnlockSuccess {
        val elapsedTime = System.currentTimeMillis() - startTime

        // 上报埋点
        EventReporter.trackUnlock("SUCCESS",
                              orderId,
                              ExpFeatures.bikeHelpLocation,
                              pair.first.type,
                              gpsType = gpsType,
                              expElapsedTime = elapsedTime)

        // Source types map to method codes as follows: push is 3, mqtt is 1 and http is 2, and any
        // other type also becomes 2. Bike type is logged as 0 when gpsType is 1.
        BabelEventLogger.logError("zallerex_unlock_event_v2", "", mapOf("zallerex_action_name" to "UnlockSuccess",
                                           "zallerex_biketype" to if (gpsType == 1) 0 else bikeType.value,
                                           "zallerex_unlock_method" to when (pair.first.type) {
            "push" -> "3"
            "mqtt" -> "1"
            "http" -> "2"
            else -> "2"
        },
                                           "zallerex_unlock_time" to elapsedTime))

        // The lock-stuck flag is set only for status 3 with hideLockStuck false; e.g. status 1, or
        // hideLockStuck true, gives false.
        return UnlockSuccess(orderId, !hideLockStuck && pair.second.status == 3, bikeType)
    }
}
