/*
 * Sends one request built from a URL, optional params and optional headers on the calling thread,
 * and returns the caller's parsed result. The Response passes in turn through an HTTP status
 * check, a body read, a BaseResponse envelope check and the parser, and each failure raises its
 * own exception type.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.OkHttpStringException
import com.zallerex.mobikeapp.net.common.ResponseEmptyException
import org.snailya.kotlinparsergenerator.d
import java.util.concurrent.Callable

internal class ParsedCallCallable(val apiClient: ApiClient, val url: String, val params: Map<String, String>?, val headers: Map<String, String>?, val parser:d<*>) : Callable<Any?> {
    override fun call() : Any? =
            apiClient.run {
                val request = a(url, params, headers = headers)
                // Returned unchanged when the response has no body, so a 2xx reply with a null
                // body yields the parser's empty value.
                var parsed = parser.empty
                // The response is closed by use on success and on every throw. The hundreds digit
                // decides the status check: 200 passes, while 302 / 100 is 3 and fails.
                a(request).use { response ->
                    if (response.code() / 100 != 2) {
                        throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                            try {
                                // A failure while reading the error body is swallowed as null, so
                                // the status exception is not replaced by an I/O error.
                                response.body()?.string()
                            }catch (e: Exception) {
                                null
                            } )

                    } else {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            val bodyStr = try{
                                responseBody.string()
                            }catch (e: Exception) { throw OkHttpStringException(request.url().toString(), response.code(), e) }
                            // Null and zero-length text are both rejected, with -1 given in place
                            // of a status code.
                            if(bodyStr.isNullOrEmpty()){
                                throw ResponseEmptyException(request.url().toString(), -1, null)
                            }else{
                                val result = BaseResponse.parse(bodyStr)
                                // Only envelope codes 0 and 320 go on to the parser; any other
                                // code throws with the message, the warnings, the URL and the raw
                                // body.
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
