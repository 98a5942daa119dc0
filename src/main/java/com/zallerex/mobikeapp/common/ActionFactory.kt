/*
 * Picks the handler for the first unmet precondition, checked in the order network, login,
 * location service, Bluetooth, and returns null when all four hold; the Bluetooth case asks the
 * system to enable the adapter.
 */
package com.zallerex.mobikeapp.common

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.zallerex.mobikeapp.app.ModalHost

class ActionFactory {
  fun createAction(actionAndUiProvider: ModalHost, stateGather: StateGather): NetworkCallback? {
    return when {
      !stateGather.isNetworkEnable -> NetworkErrorHandler()
      !stateGather.isLogin -> HintPopupAction(actionAndUiProvider)
      !stateGather.isLocationEnable -> LocationServicePopupAction(actionAndUiProvider)
      !stateGather.isBlueToothEnable -> StartActivityAction(actionAndUiProvider, Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
      else -> null
    }
  }
}
