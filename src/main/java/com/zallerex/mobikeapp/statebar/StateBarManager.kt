/*
 * Holds the ordered list of state bar providers and, for each StateGather passed to evaluate,
 * returns the first provider whose handle accepts it.
 */
package com.zallerex.mobikeapp.statebar

import android.content.Context
import com.zallerex.mobikeapp.common.StateGather

class StateBarManager(private val context: Context) {

    private val stateBars = mutableListOf<StateBarProvider>()
    private var currentState: StateGather? = null

    init {
        registerStateBars()
    }

    /**
     * List order is the precedence: network, login, location, Bluetooth, then the idle fallback
     * that always accepts. As a result, evaluate returns a provider for any state.
     */
    private fun registerStateBars() {
        stateBars.add(StateBarHandlers.NetworkStateBar(context))
        stateBars.add(StateBarHandlers.LoginStateBar(context))
        stateBars.add(StateBarHandlers.LocationStateBar(context))
        stateBars.add(StateBarHandlers.BluetoothStateBar(context))
        stateBars.add(StateBarHandlers.IdleStateBar(context))
    }

    private fun findMatchingStateBar(): StateBarProvider? {
        val state = currentState ?: return null
        for (stateBar in stateBars) {
            val handled = stateBar.handle(state)
            if (handled) return stateBar
        }
        return null
    }

    fun evaluate(stateGather: StateGather): StateBarProvider? {
        currentState = stateGather
        return findMatchingStateBar()
    }
}
