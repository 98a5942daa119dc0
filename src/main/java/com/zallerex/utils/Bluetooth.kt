/*
 * The nullable cast and the ?. calls make a missing service or adapter return false rather than
 * throw.
 */
package com.zallerex.utils

import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * Whether the device has Bluetooth and it is on.
 */
fun isBleEnabled(context: Context): Boolean {
    val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
    return manager?.adapter?.isEnabled == true
}
