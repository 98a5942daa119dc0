/*
 * Holds one shared DecimalFormat per pattern plus a BigDecimal of 100, all built once in the
 * static block and handed out by the getters.
 */
package com.zallerex.android.measurement;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class NumberFormats {
    // BigDecimal为100
    private static final BigDecimal hundred;
    // 数字格式，'0'.
    private static final DecimalFormat integerFormat;
    // 数字格式，'0.#'.
    private static final DecimalFormat oneDecimalFormat;
    // 数字格式，'0.##'.
    private static final DecimalFormat twoDecimalOptionalFormat;
    // 数字格式，'0.0'.
    private static final DecimalFormat oneDecimalFixedFormat;
    // 数字格式，'0.00'.
    private static final DecimalFormat twoDecimalFixedFormat;

    static {
        // Each getter returns this same object every time, so a setting changed by one caller,
        // such as a rounding mode, is seen by all callers.
        integerFormat = new DecimalFormat("0");
        // A '#' digit is dropped when it is zero, so 1.50 gives "1.5" and 2.0 gives "2".
        oneDecimalFormat = new DecimalFormat("0.#");
        twoDecimalOptionalFormat = new DecimalFormat("0.##");
        // A '0' digit is always printed: 2 gives "2.0" here and "2.00" with the next pattern;
        // separators come from the default locale.
        oneDecimalFixedFormat = new DecimalFormat("0.0");
        twoDecimalFixedFormat = new DecimalFormat("0.00");
        hundred = new BigDecimal(100);
    }

    public final static DecimalFormat getIntegerFormat() {
        return integerFormat;
    }

    public final static DecimalFormat getOneDecimalFormat() {
        return oneDecimalFormat;
    }

    public final static DecimalFormat getTwoDecimalOptionalFormat() {
        return twoDecimalOptionalFormat;
    }

    public final static DecimalFormat getOneDecimalFixedFormat() {
        return oneDecimalFixedFormat;
    }

    public final static DecimalFormat getTwoDecimalFixedFormat() {
        return twoDecimalFixedFormat;
    }

    public final static BigDecimal getHundred() {
        return hundred;
    }
}
