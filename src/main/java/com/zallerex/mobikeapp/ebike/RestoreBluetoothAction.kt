/*
 * RxJava Action that asks the BluetoothController singleton to restore Bluetooth each time it
 * runs.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.mobikeapp.util.BluetoothController
import io.reactivex.functions.Action

object RestoreBluetoothAction: Action {
    override fun run() {
        BluetoothController.getInstance().restoreBluetooth()
    }
}
