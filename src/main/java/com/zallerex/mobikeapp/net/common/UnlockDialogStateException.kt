/*
 * Coded API error that carries the pre-check warning info for the request URL.
 */
package com.zallerex.mobikeapp.net.common

import com.zallerex.mobikeapp.data.precheck.PreCheckWarnInfo

class UnlockDialogStateException(code: Int, requestUrl: String, val info: PreCheckWarnInfo, message: String) : ApiCodeException(code, requestUrl, message)
