/*
 * Reads fields at fixed offsets from a byte array as an unsigned int, as UTF-8 text, or as
 * uppercase hex. readUnsignedByte and readString check their bounds and throw
 * InvalidParameterException. readHex has no checks of its own.
 */
package com.zallerex.blesdk.common;

import java.nio.charset.Charset;
import java.security.InvalidParameterException;

public class ByteParser {
    public static final int readUnsignedByte(byte[] data, int offset) {
        if (offset < 0 || offset >= data.length) {
            throw new InvalidParameterException("offset is between 0(included) and " + data.length + "(excluded).");
        }
        if (offset + 1 > data.length) {
            throw new InvalidParameterException("the result(offset + 1) should be not more than" + data.length);
        }
        return (int) data[offset] & 0xFF;
    }

    /**
     * Stops at the first zero byte inside the range, e.g. "AB\0CD" with offset 0 and length 5
     * decodes only "AB".
     */
    public static final String readString(byte[] data, int offset, int length) {
        if (offset < 0 || offset >= data.length) {
            throw new InvalidParameterException("offset should be between 0(included) and " + data.length + "(excluded).");
        }
        if (length <= 0 || length > data.length) {
            throw new InvalidParameterException("length should be between 0(excluded) and " + data.length + "(included).");
        }
        if (offset + length > data.length) {
            throw new InvalidParameterException("the result(offset + " + length + ") should be not more than " + data.length);
        }
        int stringLength;
        for (stringLength = offset; stringLength < offset + length; stringLength ++) {
            if (data[stringLength] == 0) break;
        }
        return new String(data, offset, stringLength - offset, Charset.forName("UTF-8"));
    }

    /**
     * Pads each byte to two digits, e.g. {0x0A, 0x1B} gives "0A1B"; length 0 gives "", and a range
     * past the end throws ArrayIndexOutOfBoundsException.
     */
    public static final String readHex(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer(length * 2);
        String hexString;
        for (int i = 0; i < length; ++i) {
            hexString = Integer.toHexString(0xFF & data[i + offset]);
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString.toUpperCase());
        }

        return sb.toString();
    }
}
