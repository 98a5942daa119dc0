/*
 * Serializable holder whose single int is written to and read from JSON under the key mask, and is
 * zero when absent.
 */
package com.zallerex.mobikeapp.bridge.input;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ShareHandlerOutput implements Serializable {
    @SerializedName("mask")
    private int mask;

    public final int getMask() {
        return this.mask;
    }

    public final void setMask(int i) {
        this.mask = i;
    }
}
