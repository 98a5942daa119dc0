/*
 * Describes the car index payload: banner ads, car icons and a CarIndexConfig, each of which may
 * be null. The companion parse takes a raw JSON reply and reads it as an ApiResponse wrapping this
 * model. It returns only that response's data part, or null when the input is empty or cannot be
 * read. Equality and hashing cover all three fields in the same order.
 */
package com.zallerex.mobikeapp.carpool.index.model

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.car.api.response.CarIconsItem
import com.zallerex.mobikeapp.net.base.ApiResponse
import timber.log.Timber

class CarIndexAdModel {

    @SerializedName("banner")
    var bannerList: List<CarAdsBean>? = null

    @SerializedName("carIcons")
    var carIcons: List<CarIconsItem>? = null

    @SerializedName("config")
    var config: CarIndexConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarIndexAdModel) return false

        if (bannerList != other.bannerList) return false
        if (carIcons != other.carIcons) return false
        if (config != other.config) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bannerList?.hashCode() ?: 0
        result = 31 * result + (carIcons?.hashCode() ?: 0)
        result = 31 * result + (config?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CarIndexAdModel(bannerList=$bannerList, carIcons=$carIcons, config=$config)"
    }


    companion object CarIndexAdModelParser {
        /**
         * Subclassing TypeToken keeps the full generic type ApiResponse<CarIndexAdModel> at
         * runtime. Gson needs that type to build the nested model instead of generic maps.
         */
        class CarIndexAdModelTypeToken : TypeToken<ApiResponse<CarIndexAdModel>>()

        fun parse(data: String?): CarIndexAdModel? {
            /**
             * TextUtils.isEmpty is true for both null and "", so either one returns null before
             * Gson runs. This is why the data!! below cannot throw.
             */
            if (TextUtils.isEmpty(data)) return null

            try {
                var gson = Gson()
                var typeToken = CarIndexAdModelTypeToken()
                var adResponse: ApiResponse<CarIndexAdModel> = gson.fromJson(data!!, typeToken.type)
                return adResponse.data
            } catch (e: Exception) {
                // A parse failure such as malformed JSON is only logged at debug level. It then
                // falls through to the null return, so callers get null rather than an exception.
                Timber.d(e)
            }
            return null
        }
    }
}
