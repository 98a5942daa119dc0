/*
 * Models the carpool index ad reply: a rotating banner list and a card list, both built from
 * CarPoolAdsBean and both optional. The companion parse unwraps JSON shaped as an ApiResponse
 * around this model and returns its data part. It gives null for null, empty or unreadable input.
 */
package com.zallerex.mobikeapp.carpool.index.model

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse
import timber.log.Timber

class CarPoolIndexAdModel(
    //rotation network image
    @SerializedName("banner")
    var bannerList: List<CarPoolAdsBean>? = null,

    @SerializedName(value = "card")
    var adList: List<CarPoolAdsBean>? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarPoolIndexAdModel) return false

        if (bannerList != other.bannerList) return false
        if (adList != other.adList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bannerList?.hashCode() ?: 0
        result = 31 * result + (adList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CarPoolIndexAdModel(bannerList=$bannerList, adList=$adList)"
    }


    companion object CarPoolIndexAdModelParser {
        /**
         * Keeps the generic type ApiResponse<CarPoolIndexAdModel> at runtime, so Gson can build
         * the nested lists of CarPoolAdsBean.
         */
        class CarPoolIndexAdModelTypeToken : TypeToken<ApiResponse<CarPoolIndexAdModel>>()

        fun parse(data: String?): CarPoolIndexAdModel? {
            if (TextUtils.isEmpty(data)) return null

            try {
                var gson = Gson()
                var typeToken = CarPoolIndexAdModelTypeToken()
                var adResponse: ApiResponse<CarPoolIndexAdModel> = gson.fromJson(data!!, typeToken.type)
                return adResponse.data
            } catch (e: Exception) {
                // Failures are only logged at debug level, after which the method returns null,
                // just as in the empty-input case.
                Timber.d(e)
            }
            return null
        }
    }
}
