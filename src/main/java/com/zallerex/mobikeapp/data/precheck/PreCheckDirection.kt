/*
 * Unlock pre-check result holding a uri, request id, selected warn codes and title; getCode()
 * returns the private code.
 */
package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

@Keep
data class PreCheckDirection(
    val uri: String? = null,
    val requestId: String? = null,
    val selectedWarnCodes: String? = null,
    val title: String? = null,
    private val code: Int
) : IUnlockPreCheckError { override fun getCode() = code }
