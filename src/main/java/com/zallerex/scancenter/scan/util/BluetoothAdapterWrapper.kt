/*
 * Wraps a possibly null BluetoothAdapter so that every call first checks that it exists and is
 * enabled. The legacy LeScanCallback path and the BluetoothLeScanner path both go through this
 * check. Permission lint is suppressed, so callers must hold the Bluetooth permissions themselves.
 */
package com.zallerex.scancenter.scan.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * The phone's Bluetooth adapter as the scanners use it; a phone without one never scans.
 */
@SuppressLint("MissingPermission")
class BluetoothAdapterWrapper(private val adapter: BluetoothAdapter?) {

    /** Whether the adapter is there and on. */
    val state: Boolean
        get() = adapter?.isEnabled == true

    /** Whether the system gives a LE scanner, which it does only while the adapter is on. */
    val isScanAllowed: Boolean
        get() = adapter?.bluetoothLeScanner != null

    fun enable(): Boolean = adapter?.enable() == true

    /**
     * The !! cannot throw, because state is false whenever adapter is null and && stops before
     * reaching it.
     */
    @Suppress("DEPRECATION")
    fun startLeScan(callback: BluetoothAdapter.LeScanCallback): Boolean =
        state && adapter!!.startLeScan(callback)

    @Suppress("DEPRECATION")
    fun stopLeScan(callback: BluetoothAdapter.LeScanCallback) {
        if (state) {
            adapter!!.stopLeScan(callback)
        }
    }

    /** Starts a LE scan; false when there is no adapter on or no scanner. */
    fun startBleScan(filters: List<ScanFilter>, settings: ScanSettings, callback: ScanCallback): Boolean {
        // bluetoothLeScanner can still be null while the adapter is switching off, hence the
        // second check.
        val scanner = if (state) adapter!!.bluetoothLeScanner else null
        if (scanner == null) {
            return false
        }
        scanner.startScan(filters, settings, callback)
        // True only means the request was handed over; a later failure arrives through the
        // callback's onScanFailed.
        return true
    }

    fun stopBleScan(callback: ScanCallback) {
        if (state) {
            adapter!!.bluetoothLeScanner?.stopScan(callback)
        }
    }
}
