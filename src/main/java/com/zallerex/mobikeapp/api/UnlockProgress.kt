/*
 * Sealed, so a when over UnlockInfoGot and UnlockFinished needs no else branch.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.LockStatusInfo
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo

/**
 * The steps an unlock session reports: the bike's info once the server accepted the request, then
 * the lock's final state with the time the wait took.
 */
sealed class UnlockProgress {

    /**
     * Data classes, so two reports with equal fields are equal and print their fields.
     */
    data class UnlockInfoGot(
        val bikeInfo: BikeInfo,
        val prizeInfo: UnlockTreasurePrizeInfo?
    ) : UnlockProgress()

    data class UnlockFinished(
        val status: LockStatusInfo,
        val durationMillis: Long
    ) : UnlockProgress()
}
