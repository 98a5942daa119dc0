package com.zallerex.mobikeapp.util

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.conn.ConnValueCallback
import com.zallerex.mobikeapp.api.BleUnlockException
import io.reactivex.w

/**
 * Success passes Unit. Failure passes a BleUnlockException that carries the TimerEvent code.
 */
class BleConnectCallback(private val emitter: w<Unit>) : ConnValueCallback<Any> {

    override fun onResult(t: Any?) {
        emitter.a(Unit)
    }

    override fun onError(failResponse: TimerEvent) {
        emitter.a(BleUnlockException(failResponse.code, "Connect ble failed!"))
    }
}
