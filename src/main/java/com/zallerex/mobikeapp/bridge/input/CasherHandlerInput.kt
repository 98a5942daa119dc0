/*
 * Gson fills the fields by key; absent numbers stay 0 and absent texts stay null.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The page's cashier request: the payment type, the price in cents, the target it pays for, the
 * title shown on the cashier, and the campaign source.
 */
class CasherHandlerInput : Serializable {
    /**
     * A type of 0 is also what a missing type reads as.
     */
    @SerializedName("type")
    var type: Int = 0
    /**
     * In cents, so 1500 means 15.00.
     */
    @SerializedName("price")
    var price: Long = 0
    @SerializedName("target")
    var target: String? = null
    @SerializedName("desc")
    var desc: String? = null
    @SerializedName("utmSource")
    var utmSource: String? = null
}
