/*
 * Maps integer compression codes to header and body compression modes. getType finds a constant by
 * scanning every value, and degrade sends only the constants with codes 4 and 5 to their degraded
 * forms, whose codes are 104 and 105.
 */
package com.dianping.nvnetwork.tn2;

/**
 * @Description 压缩类型
 * {@link TNCompressType}
 */
public enum TNCompressType {
    NO_SUPPORT(-1), DISABLE(0), HEADER_GZIP_BODY_NO(1), HEADER_GZIP_BODY_GZIP(2), HEADER_HPACK_BODY_NO(3), HEADER_HPACK_BODY_GZIP(4) {
        @Override
        public TNCompressType degrade() {
            return HEADER_HPACK_BODY_GZIP_DEGRADE;
        }
    }, HEADER_NO_BODY_GZIP(5) {
        @Override
        public TNCompressType degrade() {
            return HEADER_NO_BODY_GZIP_DEGRADE;
        }
    }, HEADER_HPACK_BODY_GZIP_DEGRADE(100 + 4), HEADER_NO_BODY_GZIP_DEGRADE(100 + 5); //降级

    private int value;

    TNCompressType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes such as 6 give NO_SUPPORT rather than null. The degraded codes 104 and 105 are
     * found like any other code.
     */
    public static TNCompressType getType(int value) {
        TNCompressType[] values = values();
        for (TNCompressType v : values) {
            if (v.value == value) {
                return v;
            }
        }
        return NO_SUPPORT;
    }

    /**
     * The default returns the same constant. Only codes 4 and 5 override it, and the degraded
     * constants return themselves, so calling degrade again changes nothing.
     */
    public TNCompressType degrade() {
        return this;
    }
}
