/*
 * Holds a log notification's raw bytes, unparsed and stored by reference.
 */
package com.zallerex.blesdk.entity;

public class LogResponse {
    private byte[] raw;

    public LogResponse(byte[] raw) {
        this.raw = raw;
    }
}
