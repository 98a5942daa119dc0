/*
 * Sends one request built from a URL, params and headers on the calling thread, and returns the
 * body text itself instead of a parsed model. The text is still checked against the HTTP status
 * and the BaseResponse envelope code first, and each failing check throws its own exception type.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.OkHttpStringException
import com.zallerex.mobikeapp.net.common.ResponseEmptyException
import java.util.concurrent.Callable

internal class StringBodyCallable(val apiClient: ApiClient, val url: String, val params: Map<String, String>?, val headers: Map<String, String>?) : Callable<Any?> {

    override fun call(): String {
        val request = apiClient.a(url, params, headers = headers)
        // Stays an empty string if the response has no body; a body that is present but reads as
        // empty throws instead.
        var bodyStr = ""
        // use closes the response on every path. The status passes only when code / 100 is 2.
        apiClient.a(request).use { response ->
            if (response.code() / 100 != 2) {
                throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                        try{
                            response.body()?.string()
                        }catch (ignore: Exception){
                            null
                        })

            } else {
                response.body()?.let {
                    bodyStr = try {
                        it.string()
                    } catch (e: Exception) {
                        throw OkHttpStringException(request.url().toString(), response.code(), e)
                    }
                    if (bodyStr.isNullOrEmpty()) {
                        throw ResponseEmptyException(request.url().toString(), -1, null)
                    }
                    val result = BaseResponse.parse(bodyStr)
                    // The envelope must report 0 or 320; otherwise the call throws, and the body
                    // text is not returned.
                    if (result.code != 0 && result.code != 320) {
                        throw ApiStatusCodeException(result.code, result.message, result.warnMessages, request.url()?.toString()
                                ?: "", bodyStr)
                    }
                }
            }
            // use is inline, so this return leaves call() directly, and the response is still
            // closed on the way out.
            return bodyStr

        }
    }
}
