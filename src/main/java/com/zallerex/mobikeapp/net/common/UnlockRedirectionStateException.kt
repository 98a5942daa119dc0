/*
 * Coded API error that carries the pre-check direction for the request URL.
 */
package com.zallerex.mobikeapp.net.common

import com.zallerex.mobikeapp.data.precheck.PreCheckDirection

class UnlockRedirectionStateException(code: Int, requestUrl: String, val info: PreCheckDirection, message: String) : ApiCodeException(code, requestUrl, message)
