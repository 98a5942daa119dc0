/*
 * Converts between booleans and integer success flags; only 1 counts as success, and a null flag
 * counts as failure.
 */
package com.zallerex.app.repo.base;

public final class FlagUtils {
    public static final int toIntFlag(boolean isSuccess) {
        return isSuccess ? 1 : 0;
    }

    public static final boolean isSuccessFlag(Integer flag) {
        return (flag != null) && flag == 1;
    }
}
