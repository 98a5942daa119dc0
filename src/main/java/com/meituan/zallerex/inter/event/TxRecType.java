/*
 * Kinds of transmit-side notification; each constant can carry one string payload.
 */
package com.meituan.zallerex.inter.event;

import android.support.annotation.Keep;

@Keep
public enum TxRecType {
    DATA_DELIVERED,
    AWAKE_LOCK,
    UPLOAD_DATA;

    String btData;


    public String getBtData() {
        return btData;
    }

    /**
     * Writes to the enum constant itself, so every holder of that constant sees the payload until
     * the next call.
     */
    public TxRecType setBtData(String btData) {
        this.btData = btData;
        return this;
    }
}
