/*
 * Serializable holder for one boolean that Gson maps to the JSON key override; it stays false when
 * the key is absent from the parsed JSON.
 */
package com.zallerex.mobikeapp.bridge.input;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ListenNaviHandlerInput implements Serializable {
    @SerializedName("override")
    private boolean override;

    public final boolean getOverride() {
        return override;
    }

    public final void setOverride(boolean override) {
        this.override = override;
    }
}
