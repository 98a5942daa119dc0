/*
 * Decodes raw response bytes as UTF-8 text and passes the text to string-based onSuccess and
 * onFailure overloads, which subclasses implement.
 */
package com.zallerex.common.model.asynchttp

import java.io.UnsupportedEncodingException

import okhttp3.Headers

abstract class StringHttpHandler : AsyncHttpHandler() {
    private fun decodeBody(responseBody: ByteArray?): String? {
        var result: String? = null
        try {
            result = if (responseBody == null) null else String(responseBody, charset())
            // A leading byte-order mark is dropped, so a BOM followed by {"a":1} decodes to
            // {"a":1}. substring(1) is enough because the BOM is a single char.
            if (result != null && result.startsWith(AsyncHttpHandler.getBom())) {
                return result.substring(1)
            }
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
            return null
        }
        return result
    }




    override fun onSuccess(statusCode: Int, headers: Headers?, responseBody: ByteArray, requestUrl: String) {
        val responseString = decodeBody(responseBody)
        // A null decode result is passed on as an empty string, so subclasses never receive null.
        onSuccess(statusCode, headers, responseString ?: "")
    }

    override fun onFailure(statusCode: Int, headers: Headers?, responseBody: ByteArray, error: Throwable) {
        val responseString = decodeBody(responseBody)
        onFailure(statusCode, headers, responseString ?: "", error)
    }

    abstract fun onSuccess(statusCode: Int, headers: Headers?, responseString: String)

    abstract fun onFailure(statusCode: Int, headers: Headers?, responseString: String, error: Throwable)

}
