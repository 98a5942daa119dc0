/*
 * Gson-mapped serializable input holding a title bar background color string, empty by default.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TitleBarInput : Serializable {
    @SerializedName("backgroundColor")
    var backgroundColor: String = ""
}
