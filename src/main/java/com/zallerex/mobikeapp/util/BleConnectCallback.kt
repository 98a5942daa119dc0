/*
 * Adapts a BLE connection callback to an RxJava Single. Any result, whatever its value (null
 * included), completes the emitter with Unit. A timer event fails it with a BleUnlockException
 * that carries the event's code.
 */
package com.zallerex.mobikeapp.util

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.conn.ConnValueCallback
import com.zallerex.mobikeapp.api.BleUnlockException
import io.reactivex.SingleEmitter

class BleConnectCallback(private val emitter: SingleEmitter<Unit>) : ConnValueCallback<Any> {

    override fun onResult(t: Any?) {
        emitter.onSuccess(Unit)
    }

    override fun onTimer(failResponse: TimerEvent) {
        emitter.onError(BleUnlockException(failResponse.code, "Connect ble failed!"))
    }
}
