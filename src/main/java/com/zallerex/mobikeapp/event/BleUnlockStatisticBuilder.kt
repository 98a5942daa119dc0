/*
 * Turns a Bluetooth unlock log step into a report id plus parameters. buildBleStatistic maps the
 * entry to a bId and uses that bId to decide whether the location flag belongs in the parameters.
 * It returns both as BleUnlockStatisticData, and every parameter value it writes is a string.
 */
package com.zallerex.mobikeapp.event

import com.zallerex.app.repo.base.FlagUtils

/**
 * 构建蓝牙开锁相关统计数据
 */
object BleUnlockStatisticBuilder {
    fun buildBleStatistic(
        it: BleUnlockLogEntry,
        locationOpen: Boolean,
        userId: String,
        orderId: String
    ): BleUnlockStatisticData {
        // Any entry not listed here yields an empty bId, and the parameter map is still built for
        // it.
        val bId = when (it) {
            BleUnlockLogEntry.BLUETOOTH_OPEN -> "b_mobaidanche_BLE_OPEN_mv"
            BleUnlockLogEntry.START_BLUETOOTH_SCAN_START -> "b_mobaidanche_BLE_START_BLUETOOTH_SCAN_mv"
            BleUnlockLogEntry.SCAN_FAILURE -> "b_mobaidanche_BLE_SCAN_FAIL_mv"
            BleUnlockLogEntry.FINISH_BLUETOOTH_DEVICE -> "b_mobaidanche_BLE_FINISH_BLUETOOTH_DEVICE_mv"
            BleUnlockLogEntry.FINISH_CONNECT_BLUETOOTH_DEVICE -> "b_mobaidanche_BLE_FINISH_CONNECT_BLUETOOTH_DEVICE_mv"
            BleUnlockLogEntry.FINISH_SEND_UNLOCK_REQUEST -> "b_mobaidanche_BLE_FINISH_SEND_UNLOCK_REQUEST_mv"
            BleUnlockLogEntry.FINISH_RECEIVE_LOCK_DATA -> "b_mobaidanche_BLE_FINISH_RECEIVE_UNLOCK_REPLY_mv"
            BleUnlockLogEntry.FINISH_RECEIVE_UNLOCK_ACK_DATA -> "b_mobaidanche_BLE_FINISH_RECEIVE_ACK_mv"
            BleUnlockLogEntry.GET_BLUETOOTH_DATA -> "b_mobaidanche_BLE_GET_BLUETOOTH_DATA_mv"
            BleUnlockLogEntry.FINISH_SEND_ACK_DATA_TO_LOCK -> "b_mobaidanche_BLE_FINISH_SEND_ACK_mv"
            else -> ""
        }

        // The check compares bId strings, not entries, so renaming one of these three ids above
        // must be matched here or the flag is dropped; -1 marks every other event.
        val locationOpenParam =
            if (bId == "b_mobaidanche_BLE_OPEN_mv" || bId == "b_mobaidanche_BLE_START_BLUETOOTH_SCAN_mv" || bId == "b_mobaidanche_BLE_GET_BLUETOOTH_DATA_mv") FlagUtils.toIntFlag(
                locationOpen
            ) else -1

        val extendsMap = hashMapOf<String, Any>()
        extendsMap["action_type"] = "RESPONSE"
        // Example: SCAN_FAILURE gives the SCAN_FAIL id and locationOpenParam -1, so the map holds
        // only action_type, orderid and userid.
        if (locationOpenParam > -1) {
            extendsMap["is_location_open"] = locationOpenParam.toString()
        }
        extendsMap["orderid"] = orderId
        extendsMap["userid"] = userId


        return BleUnlockStatisticData(bId, extendsMap)
    }
}
