/*
 * Parses a 17-byte characteristic value into strings: bytes 0–5 become a hex address, then groups
 * of 2, 3, 3 and 3 bytes become decimal strings. Any array shorter than 17 bytes throws
 * ArrayIndexOutOfBoundsException, so callers check the length first.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class BleInfo {

    private byte[] raw;
    private String address;// MAC 地址
    private String fieldB;
    private String fieldC;
    private String fieldD;
    private String fieldE;


    public BleInfo(byte[] raw) {
        this.raw = raw;

        address = BleUtil.bytesToHex(new byte[]{raw[0], raw[1], raw[2], raw[3], raw[4], raw[5]});
        fieldB = BleUtil.bytesToDecimal(new byte[]{raw[6], raw[7]});
        fieldC = BleUtil.bytesToDecimal(new byte[]{raw[8], raw[9], raw[10]});
        fieldD = BleUtil.bytesToDecimal(new byte[]{raw[11], raw[12], raw[13]});
        fieldE = BleUtil.bytesToDecimal(new byte[]{raw[14], raw[15], raw[16]});
    }

}
