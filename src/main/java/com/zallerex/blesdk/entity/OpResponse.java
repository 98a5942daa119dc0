/*
 * Holds an operation notification's raw bytes, unparsed and stored by reference.
 */
package com.zallerex.blesdk.entity;

public class OpResponse {
    private byte[] raw;

    public OpResponse(byte[] raw) {
        this.raw = raw;
    }
}
