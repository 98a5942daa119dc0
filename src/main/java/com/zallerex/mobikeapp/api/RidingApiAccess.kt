@file:JvmName("RidingApiAccess")

package com.zallerex.mobikeapp.api

/**
 * The e-bike ride's state, the one [ServiceHolder] holds.
 */
val ebikeRidingApi: EBikeRidingManager
    get() = ServiceHolder.getInstance()

/**
 * The e-scooter ride's state, the one [EScooterRidingApiHolder] holds.
 */
val escooterRidingApi: RidingStateManager
    get() = EScooterRidingApiHolder.escooterRidingApi
