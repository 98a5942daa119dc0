/*
 * Reports, at the time of the call, whether the phone can check the lock over BLE, as a 0 or 1
 * flag.
 */
package com.zallerex.mobikeapp.util

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import com.zallerex.android.app.AppContext

/**
 * Whether this phone can check the lock itself over Bluetooth LE, as the unlock request's
 * "lockCheck" tells the server: 1 when it has Bluetooth LE and the adapter is on, else 0.
 */
object LockCheckConfig {

    fun lockCheck(): Int {
        val hasBle = AppContext.get().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        // A device with no adapter gives null, which fails the == true test and yields 0; so does
        // a BLE phone with Bluetooth turned off.
        return if (hasBle && BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) 1 else 0
    }
}
