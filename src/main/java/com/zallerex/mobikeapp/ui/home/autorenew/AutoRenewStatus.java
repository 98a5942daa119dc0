/*
 * Two auto-renew choices, each carrying a fixed integer value that getValue returns.
 */
package com.zallerex.mobikeapp.ui.home.autorenew;

public enum AutoRenewStatus {
    AGREE_PRICE_CHANGE(3),
    CLOSE_AUTO_RENEW(4);

    AutoRenewStatus(int value) {
        this.value = value;
    }

    private final int value;

    public final int getValue() {
        return value;
    }
}
