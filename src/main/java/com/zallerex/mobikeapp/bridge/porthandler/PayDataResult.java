/*
 * Gson-mapped result pairing an int code with a PayData payload, read from the JSON keys code and
 * data.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PayDataResult implements Serializable {

    /**
     * Starts at -1, so a parsed response without a code key keeps -1 rather than 0.
     */
    @SerializedName("code")
    private int code = -1;

    @SerializedName("data")
    private PayData data;

    public final int getCode() {
        return code;
    }

    public final void setCode(int i) {
        code = i;
    }

    public final PayData getData() {
        return data;
    }

    public final void setData(PayData payData) {
        data = payData;
    }
}
