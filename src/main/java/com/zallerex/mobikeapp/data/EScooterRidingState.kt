/*
 * Models the states of a scooter ride as a closed set: two stateless cases and three carrying bike
 * info and a duration, where only Reserving requires the bike info and only Riding adds an order
 * id, fee and remaining mileage.
 */
package com.zallerex.mobikeapp.data

sealed class EScooterRidingState {
    object NotRiding : EScooterRidingState()

    object Frozen : EScooterRidingState()

    data class Unlocking(
            val bikeInfo: BikeInfo?,
            val duration: AnnotatedTime
    ) : EScooterRidingState()

    data class Riding(
            val bikeInfo: BikeInfo?,
            val orderId: String,
            val duration: AnnotatedTime,
            val tripFee: Double,
            val remainMileage: Double
    ) : EScooterRidingState()

    data class Reserving(
            val bikeInfo: BikeInfo,
            val duration: AnnotatedTime
    ) : EScooterRidingState()
}
