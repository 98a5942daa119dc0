/*
 * Wraps the colon-separated MAC address reported to the connection callback.
 */
package com.zallerex.blesdk.entity;

/**
 * 设备地址
 */
public class DeviceAddress {
    private String address;

    public DeviceAddress(String address) {
        this.address = address;
    }


}
