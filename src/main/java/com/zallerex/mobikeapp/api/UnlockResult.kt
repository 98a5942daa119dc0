/*
 * Represents an unlock outcome, either a success with an order or fetched bike and prize info, and
 * each exposes a bike type.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo

sealed class UnlockResult {

    abstract val bikeType: BikeType

    /**
     * tempStopMax defaults to empty but may be null.
     */
    data class UnlockSuccess(
        @JvmField val orderId: String,
        @JvmField val showLockStuck: Boolean,
        override val bikeType: BikeType,
        @JvmField val tempStopMax: String? = ""
    ) : UnlockResult()

    data class UnlockInfoGot(
        val bikeInfo: BikeInfo,
        @JvmField val prizeInfo: UnlockTreasurePrizeInfo?
    ) : UnlockResult() {
        /**
         * Taken from bikeInfo, so the two cannot disagree.
         */
        override val bikeType = bikeInfo.type
    }

}
