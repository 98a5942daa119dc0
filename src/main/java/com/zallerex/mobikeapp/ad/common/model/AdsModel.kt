/*
 * Groups the popup advertising entry and the share details that arrive as the data part of an
 * ApiResponse envelope. fromJson parses the whole envelope but returns only its data. Equality and
 * hashing delegate to the two nested models.
 */
package com.zallerex.mobikeapp.ad.common.model

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse
import timber.log.Timber

class AdsModel {

    @SerializedName("popupMarketing")
    var popupMarketing: AdsBean? = null
        private set

    @SerializedName("shareInfo")
    var shareInfo: ShareInfo? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsModel) return false

        if (popupMarketing != other.popupMarketing) return false
        if (shareInfo != other.shareInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = popupMarketing?.hashCode() ?: 0
        result = 31 * result + (shareInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // popupMarketing is printed under the label shareAds.
        return "AdsModel(shareAds=$popupMarketing, shareInfo=$shareInfo)"
    }

    companion object {

        /**
         * Returns null for a null or empty string, for any exception raised while parsing (logged
         * at debug level through Timber), and when the envelope carries no data.
         */
        fun fromJson(json: String?): AdsModel? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            try {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic argument AdsModel at runtime,
                // so Gson builds the nested data object rather than a generic map.
                val response = gson.fromJson<ApiResponse<AdsModel>>(json,
                        object : TypeToken<ApiResponse<AdsModel>>() {


                        }.type)

                return response.data
            } catch (e: Exception) {
                Timber.d(e)
            }

            return null
        }
    }

}
