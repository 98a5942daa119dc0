/*
 * Encodes a non-negative int as a size prefix of one to four bytes, in the form that FrameDecoder
 * reads back.
 */
package com.dianping.nvbinarytunnel;

public class VariableLength {

    private static final Exception VARIABLE_LENGTH_ERROR = new Exception("VariableLength decode error");

    // Writes len as groups of 7 bits, lowest first; the high bit marks that another byte follows.
    public static int encodeVariableLength(byte[] buff, int len) {
        int startPos = 0;
        // Four groups of 7 bits cover at most 268435455; beyond that, -1 tells callers to give up.
        if (len < 0 || len > 268435455)
            return -1;

        int remainLen = len;
        do {
            byte b = (byte) (remainLen & 127);
            remainLen = remainLen >>> 7;
            if (remainLen != 0)
                b = (byte) (b | 0x80);
            // buff must hold four bytes; the return value is how many were written, for example 2
            // for 150.
            buff[startPos++] = b;
        } while (remainLen != 0);

        return startPos;
    }
}
