/*
 * Base callback for HTTP requests that receives raw response bytes in onSuccess or onFailure. Its
 * onStart and onFinish hooks do nothing unless overridden, and subclasses decode bodies as UTF-8
 * and strip the byte-order mark that getBom returns.
 */
package com.zallerex.common.model.asynchttp

import java.nio.charset.Charset

import okhttp3.Headers

abstract class AsyncHttpHandler {
    companion object {
        private val UTF8_BOM = "\uFEFF"
        private val utf8Charset: Charset = Charset.forName("UTF-8")
        fun getBom(): String {
            return UTF8_BOM
        }
    }

    protected fun charset(): Charset {
        return utf8Charset
    }

    open fun onStart() {
    }

    open fun onFinish() {
    }


    abstract fun onSuccess(statusCode: Int, headers: Headers?, responseBody: ByteArray, requestUrl: String)

    abstract fun onFailure(statusCode: Int, headers: Headers?, responseBody: ByteArray, error: Throwable)



}
