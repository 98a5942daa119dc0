/*
 * Chooses between two Bluetooth SDKs from an experiment flag and sets up BleSdk with the chosen
 * connector, scanner and event logger. The flag is read once, lazily, so every choice in this
 * object gets the same answer for the life of the process.
 */
package com.zallerex.mobikeapp.api.ble

import com.meituan.zallerex.ble.utils.BleLog
import com.meituan.zallerex.inter.TxBleApi
import com.meituan.zallerex.inter.eventpoint.LogEventSender
import com.meituan.zallerex.inter.scannear.ScanNearApi
import com.zallerex.android.app.AppContext
import com.zallerex.blesdk.BleSdk
import com.zallerex.blesdk.impl.BleManager as ZallerexBle
import com.zallerex.mobikeapp.exp.ExpFeatures

object BleManager {
    val isSwitchNewBleSDK: Boolean by lazy {
        ExpFeatures.isBleSwitch
    }

    private var bleSdk: BleSdk.Builder? = null

    fun initBleSdk() {
        // The SDK is built and initialized only on the first call; the connect below runs on every
        // call.
        if (bleSdk == null) {
            bleSdk = BleSdk.Builder()
                    .setConnector(createBleApi())
                    .setScanner(createScanNearApi())
                    .setEventPoint(createEventPointApi())
                    .build()
            bleSdk?.let {
                BleSdk.initialize(it)
            }
        }
        BleSdk.connect(AppContext.application(), false, null)
    }

    private fun createBleApi(): TxBleApi<*> = if (isSwitchNewBleSDK) {
        BleDeviceManager.getInstance()
    } else {
        ZallerexBle.getInstance()
    }

    private fun createScanNearApi(): ScanNearApi = if (isSwitchNewBleSDK) {
        // Logging of the new SDK is turned off when its scanner is picked.
        BleLog.setEnabled(false);
        BleDeviceManager.getInstance()
    } else {
        ZallerexBle.getInstance()
    }

    private fun createEventPointApi(): LogEventSender? = if (isSwitchNewBleSDK) {
        BleDeviceManager.getInstance().run {
            eventLogger
        }
    } else {
        null
    }

    /**
     * The pause between the unlock's Bluetooth steps: none with the new SDK, which queues its GATT
     * operations; the old one's GATT steps wait 500 ms each, and so does the unlock.
     */
    val stepDelayMillis: Long
        get() = if (isSwitchNewBleSDK) 0L else 500L

    fun getScanTimeout(): Long {
        // The new SDK gets a timeout twelve times the old one's: 120 against 10.
        return if (isSwitchNewBleSDK) {
            120L
        } else {
            10L
        }
    }
}
