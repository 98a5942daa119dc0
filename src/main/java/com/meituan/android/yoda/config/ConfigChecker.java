/*
 * Answers fixed questions about codes: whether a type has a page here, and whether an error comes
 * from the network or ends the flow. The confirm screen calls isTerminalCode to decide when to
 * close.
 */
package com.meituan.android.yoda.config;

import com.meituan.android.yoda.retrofit.Error;

/**
 * What the verification makes of a type id or an error code.
 */
public final class ConfigChecker {

    /** The code of an error made locally when the server could not be reached or read. */
    public static final int CODE_NETWORK = -1;
    /** A wrong answer the user may correct and send again. */
    public static final int CODE_WRONG_ANSWER = 121020;
    /** Codes that end the flow: the request code expired, or it was tried too often. */
    public static final int CODE_EXPIRED = 121036;
    public static final int CODE_TOO_MANY_TRIES = 121038;

    /** The verification types this SDK has a page for. */
    private static final int[] SUPPORTED_TYPES = {1, 4, 18, 40, 69, 71, 79, 87, 89, 97, 100, 103, 106,
            108, 109, 110, 111, 122, 2147483642, 2147483644, 2147483646, Integer.MAX_VALUE};

    private ConfigChecker() {
    }

    public static boolean isNetworkError(Error error) {
        // A null error is never a network error.
        return error != null && error.code == CODE_NETWORK;
    }

    public static boolean isUnsupportedType(int type) {
        // A linear scan over the list; for example, type 4 is found and gives false, while type 5
        // is not found and gives true.
        for (int supported : SUPPORTED_TYPES) {
            if (supported == type) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTerminalCode(int code) {
        // Only these two codes end the flow; all others leave the page running.
        return code == CODE_EXPIRED || code == CODE_TOO_MANY_TRIES;
    }
}
