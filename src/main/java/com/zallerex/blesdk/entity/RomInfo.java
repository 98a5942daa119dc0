/*
 * Parses a 15-byte ROM info value into a hex model code, decimal chip, serial and build codes, and
 * a dotted three-part version. The receiver checks for at least 15 bytes before constructing.
 */
package com.zallerex.blesdk.entity;

import com.zallerex.blesdk.common.BleUtil;

public class RomInfo {

    private byte[] raw;
    private String modelCode;
    private String chipCode;
    private String serialCode;
    private String romVersion;
    private String buildCode;


    public RomInfo(byte[] raw) {
        this.raw = raw;

        modelCode = BleUtil.bytesToHex(new byte[]{raw[0], raw[1], raw[2], raw[3]});
        chipCode = BleUtil.bytesToDecimal(new byte[]{raw[4], raw[5]});
        serialCode = BleUtil.bytesToDecimal(new byte[]{raw[6], raw[7], raw[8]});
        // Each version byte is masked with 0xff so it prints unsigned: bytes 1, 2, 0x80 give
        // "1.2.128" rather than "1.2.-128".
        romVersion = (raw[9] & 0xff) + "." + (raw[10] & 0xff) + "." + (raw[11] & 0xff);
        buildCode = BleUtil.bytesToDecimal(new byte[]{raw[12], raw[13], raw[14]});

    }
}
