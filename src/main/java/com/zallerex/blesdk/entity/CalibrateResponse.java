/*
 * Holds the raw calibrate notification bytes, stored by reference without parsing.
 */
package com.zallerex.blesdk.entity;

public class CalibrateResponse {

    private byte[] calibrateData;

    public CalibrateResponse(byte[] calibrateData) {
        this.calibrateData = calibrateData;
    }
}
