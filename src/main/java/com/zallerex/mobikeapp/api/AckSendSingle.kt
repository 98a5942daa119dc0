/*
 * Sends the unlock Ack to the bike over BLE as an RxJava Single. subscribe checks the Ack bytes
 * and hands them to BleSdk.subscribeTxRecordFiltered for the unlock MAC address. It then turns the
 * SDK callback into a success or a BleUnlockException. isKeySlot only chooses which error code is
 * reported.
 */
package com.zallerex.mobikeapp.api

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.ValueCallback2
import com.meituan.zallerex.inter.event.TxRecType
import com.zallerex.blesdk.BleSdk
import com.zallerex.mobikeapp.data.BluetoothAckInfo
import com.zallerex.mobikeapp.data.UnlockData
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 单车解锁：发送 Ack SingleObservable.
 *
 * @param ackInfo Ack 内容
 * @param isKeySlot 决定上报的错误码
 * @param unlockData 解锁信息
 */
internal class AckSendSingle(
    private val ackInfo: BluetoothAckInfo,
    private val isKeySlot: Boolean,
    private val unlockData: UnlockData
) : SingleOnSubscribe<Unit> {

    override fun subscribe(emitter: SingleEmitter<Unit>) {
        // An empty Ack is rejected before any BLE call, with 140001 for a key slot and 140002
        // otherwise.
        if (ackInfo.ackData.data.isEmpty()) {
            // Ack 内容为空，直接上报 error
            emitter.onError(BleUnlockException(
                if (isKeySlot) 140001 else 140002,
                "Ble send ack error!"))
        } else {
            BleSdk.subscribeTxRecordFiltered(unlockData.macAddress,
                                             ackInfo.ackData.data,
                                             object : ValueCallback2<TxRecType> {
                override fun onResult(result: TxRecType) {
                    // Only DATA_DELIVERED counts as sent; any other record type fails with the
                    // same codes as an empty Ack.
                    if (result == TxRecType.DATA_DELIVERED) {
                        // 发送 Ack 成功。上报 onSuccess
                        emitter.onSuccess(Unit)
                    } else {
                        // 发送失败，直接上报 error
                        emitter.onError(BleUnlockException(
                            if (isKeySlot) 140001 else 140002,
                            "Ble send ack error!"))
                    }
                }

                // The SDK's timeout code is passed through for a key slot and raised by one
                // otherwise, e.g. code -5 becomes -4.
                override fun onTimer(failResponse: TimerEvent) {
                    // 发送失败，直接上报 error
                    emitter.onError(BleUnlockException(
                        if (isKeySlot) failResponse.code else failResponse.code + 1,
                        "Ble send ack error!"))
                }
            })
        }
    }
}
