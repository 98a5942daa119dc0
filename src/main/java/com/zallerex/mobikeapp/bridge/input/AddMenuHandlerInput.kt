/*
 * Gson fills each field from the JSON key in SerializedName. A key the page leaves out stays null,
 * so both icon and title may be missing.
 */
package com.zallerex.mobikeapp.bridge.input

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A menu item the page adds to the toolbar: an icon or a title, and the link it opens.
 */
class AddMenuHandlerInput : Serializable {
    @SerializedName("icon")
    var icon: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("link")
    var link: String? = null
}
