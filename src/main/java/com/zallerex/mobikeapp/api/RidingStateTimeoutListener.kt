/*
 * On each Long tick, ignores the value and sets the given riding-state holder to NotRiding.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.EScooterRidingState
import io.reactivex.functions.Consumer

internal class RidingStateTimeoutListener internal constructor(holder: EScooterRidingStateHolder) : Consumer<Long> {
    private val holder: EScooterRidingStateHolder

    init {
        this.holder = holder
    }

    override fun accept(number: Long) {
        onTimeout(number)
    }

    fun onTimeout(number: Long) {
        holder.setValue(EScooterRidingState.NotRiding)
    }
}
