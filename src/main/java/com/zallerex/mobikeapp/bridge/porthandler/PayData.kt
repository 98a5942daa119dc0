/*
 * Gson-mapped serializable holder for an order id, empty string by default.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PayData : Serializable {
    @SerializedName(value = "orderId")
    var orderId = ""
}
