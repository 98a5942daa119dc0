/*
 * Holds one snapshot of four device and login flags and asks ActionFactory for the UI action that
 * matches it.
 */
package com.zallerex.mobikeapp.common

import com.zallerex.mobikeapp.app.ModalHost

data class StateGather(val isNetworkEnable: Boolean,
                       val isLogin: Boolean,
                       val isLocationEnable: Boolean,
                       val isBlueToothEnable: Boolean) {
    /**
     * Bluetooth is not required for readiness.
     */
    fun isReady(): Boolean = isLogin && isLocationEnable && isNetworkEnable

    fun createUi(actionAndUiProvider: ModalHost): NetworkCallback? {
        return ActionFactory().createAction(actionAndUiProvider, this)
    }
}
