/*
 * Supplies empty bodies for both of AsyncHttpHandler's result callbacks, so a caller needs no
 * handler of its own; the status code, headers and body reach these methods and go unused.
 */
package com.zallerex.common.model.asynchttp

import okhttp3.Headers

/**
 * A handler for calls whose caller only starts the request: the answer and a failure are both
 * ignored. Subclasses override what they need.
 */
open class AsyncHttpCallback : AsyncHttpHandler() {

    override fun onSuccess(statusCode: Int, headers: Headers?, responseBody: ByteArray, requestUrl: String) {
        // the caller does not use the answer
    }

    override fun onFailure(statusCode: Int, headers: Headers?, responseBody: ByteArray, error: Throwable) {
        // the caller does not use the failure
    }
}
