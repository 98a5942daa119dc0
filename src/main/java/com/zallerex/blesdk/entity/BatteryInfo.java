/*
 * Turns the first eight bytes of raw into four codes, each the decimal text of
 * BleUtil.leBytesToInt over one byte pair.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class BatteryInfo {
    private byte[] raw;
    private String codeA;
    private String codeB;
    private String codeC;
    private String codeD;


    /**
     * raw needs at least eight bytes, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    public BatteryInfo(byte[] raw) {
        this.raw = raw;

        codeA = String.valueOf(BleUtil.leBytesToInt(new byte[]{raw[0], raw[1]}));
        codeB = String.valueOf(BleUtil.leBytesToInt(new byte[]{raw[2], raw[3]}));
        codeC = String.valueOf(BleUtil.leBytesToInt(new byte[]{raw[4], raw[5]}));
        codeD = String.valueOf(BleUtil.leBytesToInt(new byte[]{raw[6], raw[7]}));
    }

}
