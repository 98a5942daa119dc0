/*
 * Executes an already built Request on the calling thread and returns the caller's parsed result.
 * The steps run in order (HTTP status, body read, BaseResponse envelope code, parser), and the
 * first that fails throws.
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

internal class RequestParsedCallable(val apiClient: ApiClient, val request: Request, val parser:d<*>) : Callable<Any?> {
    override fun call() : Any? =
            apiClient.run {
                // The result stays at the parser's empty value when the response carries no body.
                var parsed = parser.empty
                // use guarantees the response is closed whether parsing succeeds or throws. The
                // status passes only when code / 100 is 2: for example, 201 passes and 500 fails.
                a(request).use { response ->
                    if (response.code() / 100 != 2) {
                        throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                                try {
                                    // The error body is attached if it can be read; a read failure
                                    // gives null instead of masking the status error.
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
                            // An empty body string is an error, with -1 passed as the code.
                            if(bodyStr.isNullOrEmpty()){
                                throw ResponseEmptyException(request.url().toString(), -1, null)
                            }else{
                                val result = BaseResponse.parse(bodyStr)
                                // The envelope must report 0 or 320; anything else throws with the
                                // raw body before parser.parse runs.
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
