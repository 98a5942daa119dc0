/*
 * Carries one signPath string, read from the JSON key of the same name.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WechatFreeInput :Serializable{
    @SerializedName("signPath")
    var  signPath :String = ""

}
