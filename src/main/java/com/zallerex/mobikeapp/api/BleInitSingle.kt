/*
 * Subscribes to the bike's BLE service as an RxJava Single and waits for the lock's wake-up reply.
 * It first reports a SUBSCRIBE_SERVICE tracking event, then calls BleSdk.subscribe and maps the
 * callback to a success or a BleUnlockException.
 */
package com.zallerex.mobikeapp.api

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.ValueCallback2
import com.meituan.zallerex.inter.event.TxRecType
import com.zallerex.blesdk.BleSdk
import com.zallerex.mobikeapp.data.UnlockData
import com.zallerex.mobikeapp.event.EventReporter
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 单车解锁：订阅 Service；等待唤醒锁回包. SingleObservable.
 */
internal class BleInitSingle(
    private val unlockData: UnlockData
) : SingleOnSubscribe<Unit> {

    override fun subscribe(emitter: SingleEmitter<Unit>) {
        // The tracking event is sent before the BLE call, so it is recorded even when the
        // subscribe fails.
        EventReporter.trackBluetoothUnlock("SUBSCRIBE_SERVICE", "", unlockData.orderId, null, unlockData)

        BleSdk.subscribe(unlockData.macAddress, object : ValueCallback2<TxRecType> {
            override fun onResult(result: TxRecType) {
                // Only AWAKE_LOCK succeeds; any other record type fails with the fixed code 80001.
                if (result == TxRecType.AWAKE_LOCK) {
                    // 初始化订阅成功，上报 onSuccess
                    emitter.onSuccess(Unit)
                } else {
                    // 非唤醒锁回包，上报初始化错误
                    emitter.onError(BleUnlockException(80001, "Ble service init error!"))
                }
            }

            override fun onTimer(failResponse: TimerEvent) {
                // 错误码 -3 视为成功，直接上报 onSuccess
                if (failResponse.code == -3) {
                    emitter.onSuccess(Unit)
                } else {
                    // 透传错误码
                    emitter.onError(BleUnlockException(failResponse.code, "Ble service init error!"))
                }
            }
        })
    }
}
