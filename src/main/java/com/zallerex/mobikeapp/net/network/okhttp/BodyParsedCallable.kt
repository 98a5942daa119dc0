/*
 * Sends one request with a prepared RequestBody and optional headers on the calling thread, and
 * returns the parsed result. A typed exception marks whichever stage fails. Control runs from
 * ApiClient's Request-building overload to its Response-returning overload, then through an HTTP
 * status check, a body read, an envelope check with BaseResponse, and finally the caller's parser.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.OkHttpStringException
import com.zallerex.mobikeapp.net.common.ResponseEmptyException
import okhttp3.RequestBody
import org.snailya.kotlinparsergenerator.d
import java.util.concurrent.Callable

internal class BodyParsedCallable(val apiClient: ApiClient, val url: String, val body: RequestBody, val headers: Map<String, String>?, val parser:d<*>) : Callable<Any?> {
    override fun call() : Any? =
            apiClient.run {
                val request = a(url, body = body, headers = headers)
                // Stays as the parser's empty value when the response has no body, so a 2xx reply
                // with a null body returns empty instead of throwing.
                var parsed = parser.empty
                // use closes the response on every path, including each throw below. The status
                // check looks at the hundreds digit: 204 / 100 is 2 and passes, 404 / 100 is 4 and
                // fails.
                a(request).use { response ->
                    if (response.code() / 100 != 2) {
                        throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                                try {
                                    // Reading the error body is best effort: a read failure yields
                                    // null, so the HTTP status exception is still the one that
                                    // surfaces.
                                    response.body()?.string()
                                }catch (e: Exception) {
                                    null
                                })

                    } else {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            val bodyStr = try{
                                responseBody.string()
                            }catch (e: Exception) { throw OkHttpStringException(request.url().toString(), response.code(), e) }
                            // A body that reads as empty text is an error here, unlike a missing
                            // body, which falls through to the empty value.
                            if(bodyStr.isNullOrEmpty()){
                                throw ResponseEmptyException(request.url().toString(), -1, null)
                            }else{
                                val result = BaseResponse.parse(bodyStr)
                                // Envelope codes 0 and 320 both count as success. Any other code,
                                // for example 500, throws with the raw body attached, before the
                                // parser is reached.
                                if(result.code != 0 && result.code != 320) {
                                    throw ApiStatusCodeException(result.code, result.message, result.warnMessages,request.url()?.toString() ?: "", bodyStr)
                                }
                                parsed = parser.parse(bodyStr)
                            }
                        }
                    }
                }
                parsed
            }

}
