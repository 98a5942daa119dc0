/*
 * A no-argument callback that asks the system, through the given activity, to show the standard
 * prompt for turning Bluetooth on.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.zallerex.mobikeapp.app.ZallerexActivity

internal class BluetoothEnableAction(private val activity: ZallerexActivity) : () -> Unit {
    override fun invoke() {
        requestBluetoothEnable()
    }

    private fun requestBluetoothEnable() {
        // The intent is started without a request code, so the user's answer is not reported back
        // to this activity.
        activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
