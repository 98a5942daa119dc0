/*
 * Gson fills the fields by key. Numbers the page leaves out keep their defaults, and texts stay
 * null.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The page's "pay" request: what to pay (type, product, amount in cents), through which channel
 * (paySource), and where the page wants to be taken back to once paid.
 */
class PayInput : Serializable {
    @SerializedName("payType")
    var payType: Int = 0
    /**
     * Defaults to -1 rather than 0, so a missing channel does not read as code 0.
     */
    @SerializedName("paySource")
    var paySource: Int = -1
    @SerializedName("cashierDeskTitle")
    var cashierDeskTitle: String? = null
    /**
     * In cents, so 990 means 9.90.
     */
    @SerializedName("amount")
    var amount: Long = 0
    @SerializedName("returnUrl")
    var returnUrl: String? = null
    @SerializedName("autoType")
    var autoType: Int = 0
    @SerializedName("payId")
    var payId: String? = null
    @SerializedName("productType")
    var productType: String? = null
}
