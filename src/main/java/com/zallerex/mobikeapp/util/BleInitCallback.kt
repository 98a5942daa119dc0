/*
 * Turns the BLE service initialization callback into a Single result. The emitter succeeds on an
 * AWAKE_LOCK result or on a timer event with code -3. Every other outcome fails it with a
 * BleUnlockException.
 */
package com.zallerex.mobikeapp.util

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.ValueCallback2
import com.meituan.zallerex.inter.event.TxRecType
import com.zallerex.mobikeapp.api.BleUnlockException
import io.reactivex.SingleEmitter

class BleInitCallback(private val emitter: SingleEmitter<Unit>) : ValueCallback2<TxRecType> {

    override fun onResult(t: TxRecType?) {
        if (t == TxRecType.AWAKE_LOCK) {
            //继续走之前的流程
            emitter.onSuccess(Unit)
        } else {
            // 初始化结果回调有问题
            emitter.onError(BleUnlockException(80001, "Ble service init error!"))
        }
    }

    override fun onTimer(failResponse: TimerEvent) {
        if (failResponse.code == -3) {
            //继续走之前的流程
            emitter.onSuccess(Unit)
        } else {
            // Any other timer code is passed through unchanged as the exception's code.
            emitter.onError(BleUnlockException(failResponse.code, "Ble service init error!"))
        }
    }
}
