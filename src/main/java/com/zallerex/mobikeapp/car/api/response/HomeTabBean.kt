/*
 * Model of the tab configuration: a loosely typed tab list, icons per car type, carpool settings
 * and the preselected tab id. parse unwraps the ApiResponse envelope and returns its data, or null
 * on empty input or a parse failure.
 */
package com.zallerex.mobikeapp.car.api.response

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * tabs is List<Any>, so Gson fills it with its own generic values such as maps, lists, strings and
 * doubles, not with a typed model.
 */
data class HomeTabBean(
    @SerializedName("tabs")
    val tabs: List<Any>? = null,
    @SerializedName("carIcons")
    val carIcons: List<CarIconsItem>? = null,
    @SerializedName("carpoolConfig")
    val carpoolConfigBean: CarpoolConfigBean? = null,
    @SerializedName("selectedTabId")
    val selectedTabId: String? = null
){
    companion object {
        fun parse(json:String?):HomeTabBean?{
            if (TextUtils.isEmpty(json))return null
            var apiResult: ApiResponse<HomeTabBean>? = null
            try {
                val gson = Gson()
                apiResult = gson.fromJson(json, object : TypeToken<ApiResponse<HomeTabBean>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The nullable apiResult and the safe call after the try mean a JSON null body returns
            // null with no exception.
            return apiResult?.data
        }
    }
}
