/*
 * Maps a state-tree change of the EBikeRiding node to a boolean, which is true when the change is
 * an enter and false for any other change.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.mobikeapp.ebike.viewmodel.EBikeRiding
import com.zallerex.statetree.StateTreeChange
import io.reactivex.functions.Function

object IsActiveFilter : Function<StateTreeChange<EBikeRiding>, Boolean> {
    override fun apply(t: StateTreeChange<EBikeRiding>): Boolean {
        return isActive(t)
    }

    fun isActive(change: StateTreeChange<EBikeRiding>): Boolean {
        return change.isEnter
    }
}
