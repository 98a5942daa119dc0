/*
 * Serializable Gson model holding one integer read from the JSON key mode.
 */
package com.zallerex.mobikeapp.bridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetBikeIdMode implements Serializable {
    @SerializedName("mode")
    public int mode;
}
