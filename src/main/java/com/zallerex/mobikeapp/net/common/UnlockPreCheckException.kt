/*
 * Coded API error that carries pre-check base info and overrides message with the given text.
 */
package com.zallerex.mobikeapp.net.common

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo

class UnlockPreCheckException(code: Int, requestUrl: String, override val message: String, val info: PreCheckBaseInfo) : ApiCodeException(code, requestUrl, message)
