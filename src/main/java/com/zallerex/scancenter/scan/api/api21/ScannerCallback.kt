/*
 * Platform ScanCallback that forwards scan events to the ResultHandler thread as messages tagged
 * with this callback's mode in arg1. Each non-null result becomes a DELIVER message carrying a
 * BleDevice built from the device, RSSI, raw scan record bytes and uptime. Each failure becomes an
 * ERROR message with the error code in arg2.
 */
package com.zallerex.scancenter.scan.api.api21

import android.annotation.TargetApi
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import com.zallerex.scancenter.scan.api.ResultHandler
import com.zallerex.scancenter.scan.data.BleDevice

/**
 * 5.0及以上系统的扫描回调
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScannerCallback(
    private val mode: Int,
    private val threadHandler: Handler
) : ScanCallback() {

    override fun onScanFailed(errorCode: Int) {
        val message = threadHandler.obtainMessage()
        message.what = ResultHandler.ERROR
        message.arg2 = errorCode
        message.arg1 = mode
        threadHandler.sendMessage(message)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        result?.let {
            val message = threadHandler.obtainMessage()
            message.what = ResultHandler.DELIVER
            // A missing scan record yields null bytes. The timestamp uses
            // SystemClock.uptimeMillis, which does not advance during deep sleep.
            val bleDevice = BleDevice(it.device, it.rssi, it.scanRecord?.bytes, SystemClock.uptimeMillis())
            message.obj = bleDevice
            message.arg1 = mode
            threadHandler.sendMessage(message)
        }
    }
}
