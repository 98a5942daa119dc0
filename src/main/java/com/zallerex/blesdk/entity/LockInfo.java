/*
 * Parses a 12-byte lock info value into strings: a decimal status, a 5-byte hex id, two
 * byte-swapped hex pairs and decimal flags.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class LockInfo {
    private byte[] raw;
    private String status;// 状态
    private String lockId;
    private String sequence;
    private String sequenceExtra;
    private String flags;


    public LockInfo(byte[] raw) {
        this.raw = raw;

        status = BleUtil.bytesToDecimal(new byte[]{ raw[0]});
        lockId = BleUtil.bytesToHex(new byte[]{raw[1], raw[2], raw[3], raw[4], raw[5]});
        // Bytes 7 then 6 are reversed before hex conversion, so raw 0x34, 0x12 gives "1234".
        sequence = BleUtil.bytesToHex(new byte[]{raw[7], raw[6]});
        sequenceExtra = BleUtil.bytesToHex(new byte[]{raw[9], raw[8]});
        flags = BleUtil.bytesToDecimal(new byte[]{raw[10], raw[11]});
    }
}
