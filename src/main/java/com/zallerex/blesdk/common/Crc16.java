/*
 * Computes a frame's CRC bit by bit.
 */
package com.zallerex.blesdk.common;

/**
 * The CRC of the lock's frames: CRC-16 as ZMODEM/XMODEM compute it (polynomial 0x1021, initial
 * value 0, no reflection).
 */
public final class Crc16 {

    private Crc16() {
    }

    public static char computeCrc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // crc is not masked here: higher bits never reach the low 16, so the final mask
                // suffices; the single byte 0x01 gives 0x1021.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (char) (crc & 0xFFFF);
    }
}
