/*
 * Integer codes for the source of a state bar. The value -1 marks one from the API, and 0 to 4
 * mark native conditions: no login, no location, no network, no Bluetooth and failed login.
 */
package com.zallerex.mobikeapp.data;

public interface StateBarTypeGather {
    public static final Companion COMPANION = Companion.INSTANCE;
    int STATE_BAR_API = -1;
    int STATE_BAR_NATIVE_NO_LOGIN = 0;
    int STATE_BAR_NATIVE_NO_LOCATION = 1;

    int STATE_BAR_NATIVE_NO_NETWORK = 2;

    int STATE_BAR_NATIVE_NO_BLUETOOTH = 3;

    int STATE_BAR_NATIVE_LOGIN_FAIL = 4;

    /**
     * Mirrors the interface constants and is reached through COMPANION, so change both sets
     * together.
     */
    static final class Companion {
        static final Companion INSTANCE = new Companion();
        public static final int STATE_BAR_API = -1;
        public static final int STATE_BAR_NATIVE_NO_LOGIN = 0;
        public static final int STATE_BAR_NATIVE_NO_LOCATION = 1;

        public static final int STATE_BAR_NATIVE_NO_NETWORK = 2;

        public static final int STATE_BAR_NATIVE_NO_BLUETOOTH = 3;

        public static final int STATE_BAR_NATIVE_LOGIN_FAIL = 4;

        private Companion() {
        }
    }
}
