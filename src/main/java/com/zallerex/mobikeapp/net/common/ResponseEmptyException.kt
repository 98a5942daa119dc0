/*
 * Uses the same "url|status" message as OkHttpStringException but is a separate type.
 */
package com.zallerex.mobikeapp.net.common

class ResponseEmptyException(val url: String, status: Int, cause: Throwable? = null) :
        ApiException("$url|$status", cause)
