/*
 * Names the stage or operation that a TimerEvent belongs to. @Keep stops code shrinking from
 * removing or renaming the constants.
 */
package com.meituan.zallerex.inter;

import android.support.annotation.Keep;

@Keep
public enum TimerType {
    /**
     * 扫描超时
     */
    SCAN,

    /**
     * 连接超时
     */
    CONNECT,

    /**
     * 随机数超时
     */
    AUTH_RANDOM,

    /**
     * 鉴权超时
     */
    AUTH_CHALLENGE,

    /**
     * RX超时
     */
    RX,

    /**
     * TX超时
     */
    TX,
    TX_ENABLED,
    TX_PART_RECEIVE,
    LOG,
    TIME,
    LOCK_INFO,
    BATTERY_INFO,
    BLE_INFO,
    ROM_INFO,
    HW_ID,
    DEVICE_ID,
    OPERATION,
    CALIBRATE,

    OTA

}
