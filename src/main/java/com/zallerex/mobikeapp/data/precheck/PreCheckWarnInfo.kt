/*
 * Pre-check warning result read with Gson; JSON key warnlist fills warnList, and getCode() returns
 * the private code.
 */
package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Only requestId and selectedWarnCodes default to null; Kotlin callers must pass every other
 * field.
 */
@Keep
data class PreCheckWarnInfo(
    @SerializedName("close")
    val close: Int,
    @SerializedName("requestId")
    val requestId: String? = null,
    @SerializedName("selectedWarnCodes")
    val selectedWarnCodes: String? = null,
    @SerializedName("warnlist")
    val warnList: List<WarnInfo>?,
    val buttons: List<UnlockPreCheckButton>?,
    private val code: Int
) : IUnlockPreCheckError { override fun getCode() = code }
