/*
 * Serializable holder for one int that Gson maps to the JSON key openResult; it defaults to zero
 * when not set or parsed.
 */
package com.zallerex.mobikeapp.bridge.input;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class WeChatFreeOutput implements Serializable {

    @SerializedName("openResult")
    private int openResult;

    public final int getOpenResult() {
        return openResult;
    }

    public final void setOpenResult(int i) {
        openResult = i;
    }
}
