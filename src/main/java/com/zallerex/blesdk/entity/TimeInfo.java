/*
 * Splits a 10-byte time value into per-field byte arrays: two year bytes, then one byte for each
 * of the next eight fields. Values are copied byte for byte and never interpreted here.
 */
package com.zallerex.blesdk.entity;

public class TimeInfo {
    private byte[] raw = new byte[10]; // 原始数据
    private byte[] yearBytes = new byte[2];
    private byte[] month = new byte[1];
    private byte[] day = new byte[1];
    private byte[] hour = new byte[1];
    private byte[] minute = new byte[1];
    private byte[] second = new byte[1];
    private byte[] weekday = new byte[1];
    private byte[] zone = new byte[1];
    private byte[] reserved = new byte[1];


    /**
     * Leaves every field as its zero-filled default array.
     */
    public TimeInfo() {
    }

    public TimeInfo(byte[] raw) {
        // Keeps the caller's array itself, not a copy, in place of the 10-byte default. Fewer than
        // 10 bytes throws.
        this.raw = raw;

        yearBytes[0] = raw[0];
        yearBytes[1] = raw[1];
        month[0] = raw[2];
        day[0] = raw[3];
        hour[0] = raw[4];
        minute[0] = raw[5];
        second[0] = raw[6];
        weekday[0] = raw[7];
        zone[0] = raw[8];
        reserved[0] = raw[9];
    }
}
