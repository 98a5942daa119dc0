/*
 * API error whose message joins the URL and status with a pipe, such as "url|500".
 */
package com.zallerex.mobikeapp.net.common

class OkHttpStringException(val url: String, status: Int, cause: Throwable? = null) :
        ApiException("$url|$status", cause)
