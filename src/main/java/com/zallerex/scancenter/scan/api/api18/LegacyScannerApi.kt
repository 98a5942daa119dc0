/*
 * Pre-Lollipop scanner that runs one adapter LE scan shared by every ScanSetting, with results
 * passing through LeScanCallbackImpl to the ResultHandler. startScan starts the hardware scan only
 * on the first request and registers a throttled callback for each setting. stopScan completes and
 * removes one setting, then stops the hardware scan once no settings remain.
 */
package com.zallerex.scancenter.scan.api.api18

import android.annotation.TargetApi
import android.os.Build
import com.zallerex.scancenter.scan.ScanController
import com.zallerex.scancenter.scan.api.ScannerApi
import com.zallerex.scancenter.scan.callback.ScanDeviceCallback
import com.zallerex.scancenter.scan.callback.ScanResultCallback
import com.zallerex.scancenter.scan.callback.ThrottledScanCallback
import com.zallerex.scancenter.scan.exception.BleDisableScanError
import com.zallerex.scancenter.scan.exception.BleRepetitionScanRequestError
import com.zallerex.scancenter.scan.setting.ScanSetting
import com.zallerex.scancenter.scan.util.BluetoothAdapterWrapper
import java.util.concurrent.ConcurrentHashMap

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class LegacyScannerApi(adapter: BluetoothAdapterWrapper) : ScannerApi(adapter) {

    private val leScanCallback: LeScanCallbackImpl

    private val callbacks: ConcurrentHashMap<ScanSetting, ScanDeviceCallback>

    /**
     * Tracks whether the shared hardware scan is running; it is set from startLeScan's result and
     * cleared in stop.
     */
    private var scanning: Boolean = false

    init {
        leScanCallback = LeScanCallbackImpl(getResultHandler())
        callbacks = ConcurrentHashMap()
    }

    /**
     * Every mode maps to the same single map, since only one scan runs here.
     */
    override fun getScanCallbacks(mode: Int): ConcurrentHashMap<ScanSetting, ScanDeviceCallback>? {
        return callbacks
    }

    private fun stop() {
        getAdapter().stopLeScan(leScanCallback)
        leScanCallback.removePendingMessages()
        scanning = false
    }

    override fun stopScan(setting: ScanSetting) {
        if (callbacks.size == 0) {
            return
        }
        val callback = callbacks.remove(setting)
        callback?.onScanComplete()

        if (callbacks.isEmpty()) {
            stop()
        }
    }

    override fun startScan(setting: ScanSetting, callback: ScanResultCallback): Boolean {
        if (!scanning) {
            // If starting fails, scanning stays false and the request is rejected with
            // BleDisableScanError carrying the adapter state; a later call tries to start again.
            scanning = getAdapter().startLeScan(leScanCallback)
        }
        if (scanning) {
            // Registering the same setting twice is rejected with BleRepetitionScanRequestError,
            // and the existing registration is left in place.
            if (!callbacks.containsKey(setting)) {
                val callbackThrottler = ThrottledScanCallback(callback, getMainHandler())
                callbacks[setting] = callbackThrottler
                scheduleTimeout(setting)

                callback.onScanStateChanged(true)
            } else {
                callback.onScanStateChanged(false)
                callback.onError(BleRepetitionScanRequestError())
            }
        } else {
            callback.onScanStateChanged(false)
            callback.onError(BleDisableScanError(getAdapter().state, null))
        }

        return scanning
    }

    override fun getScanController(): ScanController {
        return ScanController(this)
    }
}
