/*
 * Reacts to a boolean stream. When true arrives while the current riding state is Riding, it sets
 * the map logic's temporary lock state to LOCK and forces a lock update. False, or any other
 * riding state, changes nothing.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.data.EBikeRidingState
import io.reactivex.functions.Consumer

private class LockStateConsumer(private val logic: HomeSpockRidingMapLogic)
    : Consumer<Boolean> {
    override fun accept(ridingState: Boolean) = onRidingStateChanged(ridingState)

    private fun onRidingStateChanged(ridingState: Boolean) {
        if (ridingState && ServiceHolder.getInstance().currentRidingState() is EBikeRidingState.Riding) {
            logic.temporaryLockState = HomeSpockRidingMapLogic.EbikeTemporaryLockState.LOCK
            logic.updateLock(forceEbikeLock = true)
        }
    }
}
