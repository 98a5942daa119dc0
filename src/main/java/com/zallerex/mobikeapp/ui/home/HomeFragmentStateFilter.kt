/*
 * An RxJava mapper that turns each StateTreeChange into its first destructured component, bound
 * here as isEnter, so the stream carries that flag.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.statetree.StateTreeChange
import io.reactivex.functions.Function

internal object HomeFragmentStateFilter : Function<StateTreeChange<HomeRiding>, Boolean> {

    override fun apply(change: StateTreeChange<HomeRiding>): Boolean = isStateReady(change)

    fun isStateReady(change: StateTreeChange<HomeRiding>): Boolean {
        val (isEnter) = change
        return isEnter
    }
}
