/*
 * Root of the API error types; extending IOException lets them flow through I/O error handling.
 */
package com.zallerex.mobikeapp.net.common

import java.io.IOException

abstract class ApiException(message: String, cause: Throwable? = null) : IOException(message, cause)
