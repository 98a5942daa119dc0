/*
 * Answers ride-state questions from two sources: the riding store in InstanceHolderB, and, for the
 * frozen and riding checks, also the e-bike riding state on ServiceHolder. Each call reads the
 * current state fresh, so there is no cached copy to keep in sync. rideState and ridingDuration
 * look only at the riding store.
 */
package com.zallerex.mobikeapp.util

import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.RidingState

class RideManager {
    enum class RideState {
        NOT_RIDE, RIDING, RESERVATION, LOCKED
    }

    /**
     * Either source is enough. If the riding store is not frozen but the e-bike state is, this
     * still returns true.
     */
    fun isFrozen(): Boolean {
        return InstanceHolderB.getInstance().ridingStore().current() is RidingState.Frozen
                || ServiceHolder.getInstance().ridingState is EBikeRidingState.Frozen
    }

    fun isRiding(): Boolean {
        return InstanceHolderB.getInstance().ridingStore().current() is RidingState.Riding
                || ServiceHolder.getInstance().ridingState is EBikeRidingState.Riding
    }

    /**
     * Only the riding store is checked here; the e-bike state plays no part.
     */
    fun isReserving(): Boolean {
        return InstanceHolderB.getInstance().ridingStore().current() is RidingState.Reserving
    }

    val rideState: RideState
        get() {
            val state = InstanceHolderB.getInstance().ridingStore().current()
            return if (state is RidingState.NotRiding) {
                RideState.NOT_RIDE
            } else if (state is RidingState.Riding) {
                RideState.RIDING
            } else if (state is RidingState.Reserving) {
                RideState.RESERVATION
            } else if (state is RidingState.Frozen) {
                // Frozen is reported as LOCKED.
                RideState.LOCKED
            } else {
                // Any store state that is none of the four checked types is reported as NOT_RIDE,
                // the same as NotRiding.
                RideState.NOT_RIDE
            }
        }

    val ridingDuration: Long
        get() {
            val state = InstanceHolderB.getInstance().ridingStore().current()
            // Counted only while riding, using the duration's corrected time; every other state
            // gives 0.
            return if (state is RidingState.Riding) state.duration.correctedTime() else 0L
        }

    companion object {
        @JvmStatic
        val instance: RideManager by lazy { RideManager() }
    }
}
