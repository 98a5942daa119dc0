/*
 * Holds only the RomType enum, which has the constants BYTE and PATH.
 */
package com.zallerex.blesdk.common;

public class OtaInfo {
    public enum RomType {
        BYTE,
        PATH
    }
}
