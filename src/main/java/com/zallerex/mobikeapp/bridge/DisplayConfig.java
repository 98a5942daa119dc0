/*
 * Gson model of four display integers; keys missing from the JSON leave width at 600, size at 150,
 * and height and mode at 0.
 */
package com.zallerex.mobikeapp.bridge;

import com.google.gson.annotations.SerializedName;

public class DisplayConfig {
    @SerializedName("width")
    public int width = 600;
    @SerializedName("height")
    public int height;
    @SerializedName("size")
    public int size = 150;
    @SerializedName("mode")
    public int mode;
}
