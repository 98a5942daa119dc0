package com.zallerex.mobikeapp.api

import com.meituan.zallerex.inter.TimerEvent
import com.meituan.zallerex.inter.conn.ConnValueCallback
import com.zallerex.blesdk.BleSdk
import com.zallerex.mobikeapp.data.UnlockData
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 单车解锁：连接蓝牙 SingleObservable.
 */
internal class BleConnectSingle(
    private val unlockData: UnlockData
) : SingleOnSubscribe<Unit> {

    override fun subscribe(emitter: SingleEmitter<Unit>) {
        // Any result of the link (BleSdk.sendCommand) counts as connected, and its value is ignored.
        BleSdk.sendCommand(unlockData.macAddress, object : ConnValueCallback<Any> {
            override fun onResult(result: Any?) {
                // 连接成功，上报 onSuccess
                emitter.onSuccess(Unit)
            }

            // The SDK code is passed through unchanged, so callers see the raw connect failure
            // code.
            override fun onTimer(failResponse: TimerEvent) {
                // 连接失败，上报 onError
                emitter.onError(BleUnlockException(failResponse.code, "Connect ble failed!"))
            }
        })
    }
}
