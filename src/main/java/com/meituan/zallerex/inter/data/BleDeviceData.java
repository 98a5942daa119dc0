/*
 * Plain mutable holder for a device's name and address plus count, length and content values.
 */
package com.meituan.zallerex.inter.data;

public class BleDeviceData {
    public String name;

    public String address;

    public int count;

    public int length;

    public String content;


}
