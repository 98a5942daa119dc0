/*
 * Stores the bytes read from the hardware id characteristic as a hex string.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class HardwareId {
    private String hardwareId;

    public HardwareId(byte[] data) {
        hardwareId = BleUtil.bytesToHex(data);
    }
}
