/*
 * Runs on the scanner's background looper and turns DELIVER messages carrying a BleDevice into
 * ScannerApi.deliverResult calls, normalizing the mode in arg1 first; other message codes are
 * ignored here.
 */
package com.zallerex.scancenter.scan.api

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zallerex.scancenter.scan.data.BleDevice
import java.lang.ref.WeakReference

/**
 * 扫描的错误信息和结果回调了，都会经过Handler
 */
class ResultHandler(looper: Looper, scannerApi: ScannerApi) : Handler(looper) {

    /**
     * Held weakly so queued messages do not keep the scanner alive; once it is collected, incoming
     * messages are dropped.
     */
    private val scannerRef: WeakReference<ScannerApi> = WeakReference(scannerApi)

    override fun handleMessage(msg: Message) {
        scannerRef.get()?.let {
            if (msg.what == DELIVER) {
                val bleDevice = msg.obj as? BleDevice
                if (bleDevice != null) {
                    it.deliverResult(mapMode(msg.arg1), bleDevice)
                }
            }
        }
    }

    private fun mapMode(mode: Int): Int {
        // 模式1保持不变, 其余都按模式2处理
        return if (mode == 1) {
            1
        } else {
            // For example, a result tagged with mode 0 is delivered with mode 2.
            2
        }
    }

    companion object {

        internal const val DELIVER = 0
        internal const val ERROR = 1
        /**
         * STOP is also the code TimeoutHandler acts on for scan timeouts.
         */
        internal const val STOP = 2
    }
}
