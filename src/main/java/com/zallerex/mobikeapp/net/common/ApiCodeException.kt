/*
 * Base for API errors that carry a numeric code and the request URL.
 */
package com.zallerex.mobikeapp.net.common

abstract class ApiCodeException(open val code: Int, val url: String, message: String, cause: Throwable? = null) : ApiException(message, cause)
