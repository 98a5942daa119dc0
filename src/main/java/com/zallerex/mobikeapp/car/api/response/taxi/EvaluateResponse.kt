/*
 * Holds the tip text and the five star-keyed lists of evaluation tags from a server reply. Its
 * companion parse reads raw JSON with Gson as an ApiResponse envelope and returns only the
 * envelope's data field. Any failure yields null.
 */
package com.zallerex.mobikeapp.car.api.response.taxi

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * 获取评价标签的response
 */
data class EvaluateResponse(@SerializedName("tip") var tipInfo: String?,
                            @SerializedName("star1") var evaluateOne: List<String>?,
                            @SerializedName("star2") var evaluateTwo: List<String>?,
                            @SerializedName("star3") var evaluateThree: List<String>?,
                            @SerializedName("star4") var evaluateFour: List<String>?,
                            @SerializedName("star5") var evaluateFive: List<String>?
) {

    companion object {

        fun parse(text: String?): EvaluateResponse? {
            // Null or empty text returns null before Gson runs, so the !! below never throws.
            if (TextUtils.isEmpty(text)) {
                return null
            }
            try {
                val gson = Gson()
                val apiResult: ApiResponse<EvaluateResponse> = gson.fromJson(text!!, EvaluateResponseType().type)
                return apiResult.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        class EvaluateResponseType : TypeToken<ApiResponse<EvaluateResponse>>() {
        }
    }
}
