/*
 * Stores the bytes read from the device id characteristic as a hex string.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class DeviceId {
    private String deviceId;

    public DeviceId(byte[] data) {
        deviceId = BleUtil.bytesToHex(data);
    }
}
