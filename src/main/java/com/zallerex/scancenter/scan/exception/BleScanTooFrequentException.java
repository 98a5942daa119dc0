/*
 * Error with code FREQUENT whose message includes the remaining wait, so diff 18000 gives "...
 * please wait for 18000 ms".
 */
package com.zallerex.scancenter.scan.exception;

public class BleScanTooFrequentException extends BleScanException {
    private static final String msgValue = "scan times on android 7.0 , in 30s must less than 5 times please wait for %s ms";
    public BleScanTooFrequentException(long diff) {
        super(FREQUENT, String.format(msgValue, diff));
    }
}
