/*
 * Waits for the bike's unlock upload as a Single by registering a TxRecType callback with
 * BleSdk.removeTxRecordListener.
 */
package com.zallerex.mobikeapp.api

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.ValueCallback2
import com.meituan.zallerex.inter.event.TxRecType
import com.zallerex.blesdk.BleSdk
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object BleUploadSingle : SingleOnSubscribe<TxRecType> {
    override fun subscribe(emitter: SingleEmitter<TxRecType>) {
        BleSdk.removeTxRecordListener(object : ValueCallback2<TxRecType> {
            override fun onResult(result: TxRecType) {
                // UPLOAD_DATA succeeds with the record. DATA_DELIVERED is skipped without
                // emitting, so the wait continues. Any other type fails with 1100001.
                if (result == TxRecType.UPLOAD_DATA) {
                    emitter.onSuccess(result)
                } else if (result != TxRecType.DATA_DELIVERED) {
                    // 蓝牙未返回解锁结果，上报 error
                    emitter.onError(BleUnlockException(1100001, "No ble unlock response!"))
                }
            }

            // A timeout fails with the SDK's own code.
            override fun onTimer(failResponse: TimerEvent) {
                emitter.onError(BleUnlockException(failResponse.code, "No ble unlock response!"))
            }
        })
    }
}
