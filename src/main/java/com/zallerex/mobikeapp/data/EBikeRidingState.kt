/*
 * The ride phases as a closed set: two stateless markers, then reserving, unlocking and riding
 * states that each carry an AnnotatedTime duration.
 */
package com.zallerex.mobikeapp.data

sealed class EBikeRidingState {

    object NotRiding : EBikeRidingState()

    object Frozen : EBikeRidingState()

    data class Reserving(
            val bikeInfo: BikeInfo,
            val duration: AnnotatedTime
    ) : EBikeRidingState()

    /**
     * Unlike Reserving and Riding, bikeInfo may be null here.
     */
    data class Unlocking(
            val bikeInfo: BikeInfo?,
            val treasurePrize: UnlockTreasurePrizeInfo?,
            val duration: AnnotatedTime
    ) : EBikeRidingState()

    data class Riding(
            val bikeInfo: BikeInfo,
            val treasurePrize: UnlockTreasurePrizeInfo?,
            val orderId: String,
            val duration: AnnotatedTime,
            val cost: Int,
            val spock: Spock?,
            val costText: String?,
            val packageInfo: String?
    ) : EBikeRidingState()

}
