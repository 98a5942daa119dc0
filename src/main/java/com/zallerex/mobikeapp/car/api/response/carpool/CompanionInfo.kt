/*
 * Holds a carpool companion's profile fields and reads them from a JSON response body.
 * parseCompanionInfo parses the body into the ApiResponse envelope through a private TypeToken,
 * then returns only its data payload.
 */
package com.zallerex.mobikeapp.car.api.response.carpool

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

data class CompanionInfo(
        @SerializedName("rideTimes")
        val rideTimes: Int? = null,
        @SerializedName("role")
        val role: Int? = null,
        @SerializedName("gender")
        val gender: Int? = null,
        @SerializedName("reviewScore")
        val reviewScore: String? = null,
        @SerializedName("phone")
        val phone: String? = null,
        @SerializedName("nickname")
        val nickname: String? = null,
        @SerializedName("userId")
        val userId: String? = null,
        @SerializedName("logoUrl")
        val logoUrl: String? = null
) {
    companion object {
        fun parseCompanionInfo(data: String?): CompanionInfo? {
            // isBlank also rejects strings made only of whitespace, which is stricter than the
            // TextUtils.isEmpty checks in the other parsers.
            if (data == null || data.isBlank()) {
                return null
            }
            var ret: ApiResponse<CompanionInfo>? = null
            try {
                val gson = Gson()
                ret = gson.fromJson<ApiResponse<CompanionInfo>>(data, CompanionInfoTypeToken().type)
            } catch (e: Exception) {
            }

            if (ret == null) {
                return null
            }

            // data can itself be null, for example when the envelope has no data field.
            return ret.data
        }

        private class CompanionInfoTypeToken : TypeToken<ApiResponse<CompanionInfo>>()
    }
}
