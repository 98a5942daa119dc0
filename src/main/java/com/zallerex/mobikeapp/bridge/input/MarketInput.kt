/*
 * Gson-mapped serializable input carrying an Android package name, empty string by default.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MarketInput : Serializable {

    @SerializedName(value = "androidPackageName")
    var androidPackageName : String = "";

}
