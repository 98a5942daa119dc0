/*
 * Gson fills both fields from the page's JSON.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The page's navigation button: icType 0 shows the close icon, else the back icon; type 0 makes
 * the button leave the page, else the page handles it.
 */
class NaviSetHandlerInput : Serializable {
    /**
     * A page that sends neither field gets 0 for both: the close icon, and a button that leaves
     * the page.
     */
    @SerializedName("icType")
    var icType: Int = 0
    @SerializedName("type")
    var type: Int = 0
}
