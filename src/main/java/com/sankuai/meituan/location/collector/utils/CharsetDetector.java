/*
 * Guesses the character set of a byte buffer by running stricter tests first. Pure ASCII or a
 * passing UTF-8 check both yield UTF-8. Only when both fail are the double-byte GB2312 and GBK
 * range scans run, and their results are combined into a bit score. Every check reads only the
 * first length bytes, so length must not exceed the array size.
 */
package com.sankuai.meituan.location.collector.utils;

public class CharsetDetector {
    /**
     * Empty input (length 0) passes the ASCII check and returns UTF-8.
     */
    public static String detectCharset(byte[] bytes, int length) {
        int score = 0;
        if (isAsciiOnly(bytes, length))
            return "UTF-8";
        else if(isValidUtf8(bytes, length))
            return "UTF-8";
        boolean gb2312 = (isGb2312Only(bytes, length) == 1);
        // blankGbkSymbols overwrites GBK symbols in the buffer, so it runs after the GB2312 check
        boolean gbk = (blankGbkSymbols(bytes, length) == 1);
        // GBK sets bit value 2 and GB2312 sets bit value 4, so score is 0, 2, 4 or 6. Example: a
        // buffer whose pairs all lie in A1A1..FEFE passes both scans, giving 4 | 2 = 6 and GBK.
        // The bytes 41 D6 end with a lone high byte, fail both scans, and give 0 and UNICODE.
        score |= (gbk ? 1 << 1 : 0);
        score |= (gb2312 ? 1 << 2 : 0);
        switch (score) {
            case 0:
                return "UNICODE";
            case 1:
                return "BIG5";
            case 2:
                return "GBK";
            case 3:
                return "BIG5";
            case 4:
                return "GBK";
            case 5:
                return "BIG5";
            case 6:
                return "GBK";
            case 7:
                return "GBK";
            default:
                return "UNICODE";
        }
    }

    private static boolean isAsciiOnly(byte[] bytes, int length){
        boolean isAscii = true;
        for (int i = 0; i < length; i++) {
            if (((bytes[i] & 0x80) >= 1)) {
                isAscii = false;
                break;
            }
        }
        return isAscii;
    }

    // True as soon as a complete multi-byte sequence longer than two bytes is found;
    // otherwise true only if the buffer ends with a non-ASCII byte.
    private static boolean isValidUtf8 (byte[] buffers, long len)
    {
        long Unibytes = 0;
        boolean lastIsAscii = true;
        int  utf8Bytes = -1;
        for (long i = 0; i < len; i++) {
            // a is the unsigned byte used for range checks; b keeps only the top bit, to spot
            // ASCII.
            int a = buffers[(int) i] & (0xFF);
            byte b = (byte) (buffers[(int) i] & 0x80);
            // An ASCII byte is skipped even in the middle of a pending multi-byte sequence, and it
            // does not reset the count of expected continuation bytes.
            if (b == 0) {
                lastIsAscii = true;
                continue;
            }

            if (Unibytes == 0) {

                if (a >= 0x80)
                {
                    // The lead byte sets the expected length: E0..EF gives 3, F0..F7 gives 4, and
                    // F8 and above (other than FC and FD) give 5. A byte in 80..BF seen as a lead
                    // rejects the buffer.
                    if (a >= 0xFC && a <= 0xFD)
                        Unibytes = 6;
                    else if (a >= 0xF8)
                        Unibytes = 5;
                    else if (a >= 0xF0)
                        Unibytes = 4;
                    else if (a >= 0xE0)
                        Unibytes = 3;
                    else if (a >= 0xC0)
                        Unibytes = 2;
                    else {
                        return false;
                    }

                    utf8Bytes = (int) Unibytes;
                    // A sequence that would run past len is rejected. Example: lead E4 at i = 3
                    // with len 5 needs 3 + 3 = 6 > 5 bytes.
                    if (i + Unibytes > len) {
                        return false;
                    }

                    Unibytes--;
                }
            } else {
                // Each byte after the lead must be 80..BF. Example: for E4 B8 AD, the count drops
                // 2, 1, 0 and the method returns true on AD. C3 A9 completes a two-byte sequence
                // and returns false.
                if (a < 0x80 || a > 0xBF) {
                    return false;
                } else {
                    Unibytes--;
                    if (Unibytes == 0) {
                        if (utf8Bytes > 2) {
                            return true;
                        } else if (utf8Bytes == 2) {
                            return false;
                        }
                    }
                }
            }
            lastIsAscii = false;
        }

        return !lastIsAscii;
    }

    private static int isGb2312Only(byte[] buffers, int len)
    {
        int[] reg = new int[2];
        // Pairs are read starting at each high byte. The step back on an ASCII byte makes the net
        // move one byte, so pairs stay aligned after single-byte characters.
        for (int i = 0; i < len ; i = i + 2)
        {
            reg[0] = buffers[i] & 0xff;
            if ((reg[0] & 0x80) == 0)
            {
                i--;// 如果首位不为1，那么这个字符只占一位，往前退一位
                continue;
            }
            // A high byte in the last position has no second byte, so the buffer is rejected.
            if (i + 1 >= len)
                return 0;
            reg[1] = buffers[i + 1] & 0xff;
            // The pair is packed as first << 8 | second and checked as one number. Example: D6 D0
            // gives 0xD6D0, which lies inside A1A1..FEFE.
            int isGB2312 = (((reg[0] << 8) & 0xff00) | (reg[1] & 0xff));
            if (isGB2312 > 0xFEFE || isGB2312 < 0xA1A1)
            {
                return 0;
            }

        }
        return 1;
    }
    private static int blankGbkSymbols(byte[] buffers, int len)
    {
        int[] reg = new int[2];
        // Uses the same pair walk as the GB2312 scan, with the wider accepted range 8140..FEFE.
        for (int i = 0; i < len; i = i + 2)
        {
            reg[0] = buffers[i] & 0xff;
            if (reg[0] < 0x80)
            {
                i--;// 如果首位不为1，那么这个字符只占一位，往前退一位
                continue;
            }
            if (i + 1 >= len)
                return 0;
            reg[1] = buffers[i + 1] & 0xff;
            int isGBK = (((reg[0] << 8) & 0xff00) | (reg[1] & 0xff));
            if (isGBK > 0xFEFE || isGBK < 0x8140)
            {
                return 0;
            }
            // 如果是gbk的符号，用0x20将之取代
            if (isGBK <= 0xAFFE && isGBK >= 0xAAA1 || isGBK <= 0xFEFE
                    && isGBK >= 0xF8A1 || isGBK <= 0xA7A0
                    && isGBK >= 0xA140)
            {
                // Blanked pairs are written into the caller's array, so bytes in the three symbol
                // blocks stay changed after detection returns.
                buffers[i] = 0x20;
                buffers[i + 1] = 0x20;
            }

        }
        return 1;
    }
}
