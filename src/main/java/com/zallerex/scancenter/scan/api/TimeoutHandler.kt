/*
 * Main-looper handler that receives the delayed STOP messages queued by scheduleTimeout and ends
 * the matching setting's scan through stopScan, holding the scanner only weakly so pending
 * timeouts do not keep it alive.
 */
package com.zallerex.scancenter.scan.api

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zallerex.scancenter.scan.setting.ScanSetting
import java.lang.ref.WeakReference

/**
 * 扫描超时的Handler
 */
class TimeoutHandler(scannerApi: ScanApi) : Handler(Looper.getMainLooper()) {

    private val scannerRef: WeakReference<ScanApi> = WeakReference(scannerApi)

    override fun handleMessage(msg: Message) {
        if (scannerRef.get() != null && msg.what == ResultHandler.STOP) {
            val setting = msg.obj as? ScanSetting
            if (setting != null) {
                scannerRef.get()?.stopScan(setting)
            }
        }
    }
}
