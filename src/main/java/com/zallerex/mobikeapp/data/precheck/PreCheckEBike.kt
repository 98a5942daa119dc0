/*
 * Pre-check result holding only a private code, returned by getCode().
 */
package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

@Keep
data class PreCheckEBike(
    private val code: Int
) : IUnlockPreCheckError { override fun getCode() = code }
