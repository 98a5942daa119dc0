/*
 * Maps a stream error to UnlockTimeoutException when it is a NoSuchElementException, or when
 * checkBlueState is set and Bluetooth is off. Any other error passes through unchanged.
 */
package com.zallerex.mobikeapp.api

import android.bluetooth.BluetoothAdapter
import java.util.NoSuchElementException

internal class TimeoutErrorMapper(
    private val checkBlueState: Boolean
) : (Throwable) -> Throwable {

    override fun invoke(error: Throwable): Throwable {
        // This check comes first, so it holds even when checkBlueState is false.
        if (error is NoSuchElementException) {
            return UnlockTimeoutException()
        }

        if (!checkBlueState) return error

        return with(BluetoothAdapter.getDefaultAdapter()) {
            if (!isEnabled) {
                // 蓝牙已关闭，视为超时
                UnlockTimeoutException()
            } else {
                error
            }
        }
    }
}
