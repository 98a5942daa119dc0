/*
 * Executes a prepared Request on the calling thread, checks the HTTP status and the BaseResponse
 * envelope, and returns the value produced by the caller's parser. Each stage has its own
 * exception type, and the first failing stage ends the call.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.OkHttpStringException
import com.zallerex.mobikeapp.net.common.ResponseEmptyException
import okhttp3.Request
import org.snailya.kotlinparsergenerator.d
import java.util.concurrent.Callable

internal class RequestParsedCallable2(val apiClient: ApiClient, val request: Request, val parser: d<*>) : Callable<Any?> {
    override fun call(): Any? =
            apiClient.run {
                // A missing response body leaves this at the parser's empty value, and that value
                // is what call returns.
                var parsed = parser.empty
                // The response is closed by use on every exit. A status whose hundreds digit is
                // not 2 fails, for example 404 / 100 = 4.
                a(request).use { response ->
                    if (response.code() / 100 != 2) {
                        throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                                try {
                                    // Any exception while reading the error body becomes null, so
                                    // the HTTP status exception is always the one thrown.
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
                            if(bodyStr.isNullOrEmpty()){
                                // A non-null but empty body string throws, with -1 standing for
                                // the code.
                                throw ResponseEmptyException(request.url().toString(), -1, null)
                            }else{
                                val result = BaseResponse.parse(bodyStr)
                                // Codes 0 and 320 are accepted; any other envelope code throws
                                // with the raw body, so the parser never sees it.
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
