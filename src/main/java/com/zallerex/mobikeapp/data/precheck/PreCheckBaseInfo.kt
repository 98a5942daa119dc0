/*
 * Narrows a generic pre-check response into a more specific error type by looking at its JSON
 * data, and also exposes that data reparsed as unlock data. info tries uri first, then warnlist,
 * then code 103001, and falls back to the response itself.
 */
package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.data.UnlockData
import com.zallerex.mobikeapp.data.UnlockDataResponse

@Keep
open class PreCheckBaseInfo : BasePreCheckResponse<JsonElement>(), IUnlockPreCheckError {
  val info: IUnlockPreCheckError
    get() {
      // Null data or data that is not an object returns this response unchanged.
      val dataStr = data ?: return this
      if (!dataStr.isJsonObject) {
        return this
      }

      val jsonObject = dataStr as JsonObject
      val uri = jsonObject["uri"]
      // A non-empty uri takes priority over warnlist and code 103001; a missing key counts as none.
      if (uri != null && !uri.isJsonNull && !uri.asString.isNullOrEmpty()) {
        // The parsed object gets the outer response's code, and this response is returned if
        // parsing yields null.
        return JsonUtils.fromJson<PreCheckDirection?>(dataStr, PreCheckDirection::class.java)?.copy(code = this.code) ?: this
      }

      val warnList = jsonObject["warnlist"]
      if (warnList != null && !warnList.isJsonNull) {
        return JsonUtils.fromJson<PreCheckWarnInfo?>(dataStr, PreCheckWarnInfo::class.java)?.copy(code = this.code) ?: this
      }

      // 103001: the unlock needs an e-bike
      return when (this.code) {
        103001 -> PreCheckEBike(this.code)
        else -> this
      }
    }

  val unlockData: UnlockData
    get() {
      // Kotlin turns null data into the string "null" here rather than throwing.
      val res = UnlockDataResponse.parse(data.toString())
      return res.unlockData
    }
}
