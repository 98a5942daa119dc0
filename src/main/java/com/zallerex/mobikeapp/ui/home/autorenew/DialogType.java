/*
 * Two dialog kinds, each tied to a fixed integer code that getValue returns unchanged.
 */
package com.zallerex.mobikeapp.ui.home.autorenew;

public enum DialogType {
    PRICE_CHANGE(3),

    /**
     * 微信免密支付
     */
    WECHAT_FREE(4);

    private final int value;

    DialogType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
