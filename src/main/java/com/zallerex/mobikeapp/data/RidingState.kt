/*
 * Models where a ride stands: not riding, frozen, reserving, unlocking or riding. The later states
 * carry bike details and an AnnotatedTime duration. Every state has a mutable refreshType that
 * starts as "http".
 */
package com.zallerex.mobikeapp.data

sealed class RidingState {
    var refreshType = "http"

    /**
     * True only for Reserving or Riding with a SPOCK bike. Unlocking is false even for a SPOCK
     * bike.
     */
    open fun isEbikeState(): Boolean {
        return if (this is Reserving) {
            bikeInfo.type == BikeType.SPOCK
        } else {
            this is Riding && bikeInfo.type == BikeType.SPOCK
        }
    }

    /**
     * Being singletons, NotRiding and Frozen share one refreshType across all uses.
     */
    object NotRiding : RidingState()
    object Frozen : RidingState()
    data class Reserving(val bikeInfo: BikeInfo, val duration: AnnotatedTime) : RidingState()
    data class Unlocking(
        val bikeInfo: BikeInfo?,
        val treasurePrize: UnlockTreasurePrizeInfo?,
        val duration: AnnotatedTime
    ) : RidingState()

    data class Riding(
        val bikeInfo: BikeInfo,
        val treasurePrize: UnlockTreasurePrizeInfo?,
        val orderId: String,
        val duration: AnnotatedTime,
        val cost: String,
        val ridePanelInfo: RidePanelInfo? = null,
        val newRedPacketInfo: RedPacketBikeInfo?,
        val insured: Boolean? = false,
        val insuredDesc: String? = ""
    ) : RidingState()
}
