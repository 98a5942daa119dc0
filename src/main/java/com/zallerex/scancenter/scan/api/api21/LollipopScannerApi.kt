/*
 * Lollipop-and-later scanner that runs a separate adapter scan for each ScanSetting.mode, each
 * with its own ScannerCallback tagged with that mode. startScan begins the hardware scan for a
 * mode only when none is running for it. registerCallback then adds a throttled callback to that
 * mode's map and schedules its timeout. stopScan removes one setting from its mode's map and stops
 * that mode's scan once the map is empty, so settings that share a mode share one scan.
 */
package com.zallerex.scancenter.scan.api.api21

import android.annotation.TargetApi
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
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
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 5.0及以上系统的扫描器实现类
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopScannerApi(adapter: BluetoothAdapterWrapper) : ScannerApi(adapter) {

    /**
     * The three callbacks are created lazily and then kept, so stop passes the same instance that
     * start used for that mode.
     */
    private val callBack: ScannerCallback by lazy {
        ScannerCallback(2, getResultHandler())
    }
    private val lowPowerCallback: ScannerCallback by lazy {
        ScannerCallback(1, getResultHandler())
    }
    private val lowestPowerCallback: ScannerCallback by lazy {
        ScannerCallback(0, getResultHandler())
    }
    /**
     * Keyed by mode; each inner map holds that mode's registered settings, is created on the first
     * registration and is never removed.
     */
    private val callbacksByMode: MutableMap<Int, ConcurrentHashMap<ScanSetting, ScanDeviceCallback>>
    /**
     * Maps each mode to whether its hardware scan is running; a missing entry counts as not
     * running.
     */
    private val scanningByMode: ConcurrentHashMap<Int, Boolean>

    init {
        callbacksByMode = HashMap(2)
        scanningByMode = ConcurrentHashMap(2)
    }

    override fun getScanCallbacks(mode: Int): ConcurrentHashMap<ScanSetting, ScanDeviceCallback>? {
        return callbacksByMode[mode]
    }

    override fun stopScan(setting: ScanSetting) {
        callbacksByMode[setting.mode]?.let {
            // An unknown mode or an already empty map is a no-op, so a timeout that fires after a
            // manual stop does nothing.
            if (it.isEmpty()) {
                return
            }
            val callback = it.remove(setting)
            callback?.onScanComplete()

            if (it.isEmpty()) {
                stop(setting.mode)
            }
        }
    }

    private fun stop(mode: Int) {
        // Mode 0 has its own callback; any other mode besides 2 is treated as the low-power scan, matching selectCallback.
        if (mode == 2) {
            getAdapter().stopBleScan(callBack)
        } else if (mode == 0) {
            getAdapter().stopBleScan(lowestPowerCallback)
        } else {
            getAdapter().stopBleScan(lowPowerCallback)
        }
        scanningByMode[mode] = false
    }

    override fun getScanController(): ScanController {
        return ScanController(this)
    }

    override fun startScan(setting: ScanSetting, callback: ScanResultCallback): Boolean {
        val scanning: Boolean
        // When the mode is already scanning, the request joins that scan and the method returns
        // false even if registration succeeded; the return value reports only whether a new
        // hardware scan was started.
        if (scanningByMode[setting.mode] == true) {
            // 已在扫描状态
            registerCallback(setting, callback)
            scanning = false
        } else {
            // setting.mode is passed directly as the ScanSettings scan mode. The empty list means
            // no platform-side filters, so all filtering happens in deliverResult.
            val settings = ScanSettings.Builder()
                .setScanMode(setting.mode)
                .build()
            scanning =
                getAdapter().startBleScan(emptyList(), settings, selectCallback(setting.mode))
            scanningByMode[setting.mode] = scanning

            if (scanning) {
                registerCallback(setting, callback)
            } else {
                callback.onScanStateChanged(false)
                // Unlike the legacy path, the error also carries the adapter's isScanAllowed flag.
                callback.onError(BleDisableScanError(getAdapter().state, getAdapter().isScanAllowed))
            }
        }
        return scanning
    }

    /**
     * Handles both a mode's first registration, which creates its map, and later registrations. A
     * setting that is already present is rejected with BleRepetitionScanRequestError.
     */
    private fun registerCallback(setting: ScanSetting, callback: ScanResultCallback) {
        val map: ConcurrentHashMap<ScanSetting, ScanDeviceCallback>? = callbacksByMode[setting.mode]
        if (map == null) {
            val scanCallbackConcurrentHashMap = ConcurrentHashMap<ScanSetting, ScanDeviceCallback>()
            val scanDeviceCallback: ScanDeviceCallback = ThrottledScanCallback(callback, getMainHandler())
            scanCallbackConcurrentHashMap[setting] = scanDeviceCallback
            callbacksByMode[setting.mode] = scanCallbackConcurrentHashMap
            callback.onScanStateChanged(true)
            scheduleTimeout(setting)
        } else {
            if (!map.containsKey(setting)) {
                val scanDeviceCallback: ScanDeviceCallback = ThrottledScanCallback(callback, getMainHandler())
                map[setting] = scanDeviceCallback
                callback.onScanStateChanged(true)
                scheduleTimeout(setting)
            } else {
                callback.onScanStateChanged(false)
                callback.onError(BleRepetitionScanRequestError())
            }
        }
    }

    /**
     * For example, mode 2 gets callBack, mode 0 gets lowestPowerCallback, and mode 1 or any other
     * value gets lowPowerCallback; stop must use the same mapping.
     */
    private fun selectCallback(mode: Int): ScanCallback {
        return if (mode == 2)
            callBack
        else if (mode == 0)
            lowestPowerCallback
        else
            lowPowerCallback
    }
}
