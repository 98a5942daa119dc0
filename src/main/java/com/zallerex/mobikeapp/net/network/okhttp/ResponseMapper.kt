/*
 * Maps a raw Response to a pre-check result inside an Rx chain, throwing a typed exception for an
 * unreadable body, a non-2xx status, a missing body, a null parse result or a nonzero result code.
 * The caller-supplied parser turns the body text into a PreCheckBaseInfo.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.mobikeapp.net.common.HttpNoneBodyException
import com.zallerex.mobikeapp.net.common.OkHttpStringException
import com.zallerex.mobikeapp.net.common.UnlockPreCheckException
import io.reactivex.functions.Function
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

internal class ResponseMapper<T>(private val request: Request, private val parser: (String) -> PreCheckBaseInfo?) : Function<Response, T> {

    override fun apply(response: Response): T {
        val body = response.body();
        // The body is read before the status check, so a failing status carries the body text. A
        // null body becomes an empty string here and is rejected further down.
        val bodyStr = try {
            body?.string() ?: ""
        } catch (e: Exception) {
            throw OkHttpStringException(request.url().toString(), response.code(), e)
        }
        if (response.code() / 100 != 2) {
            throw HttpStatusCodeException(response.request().url().toString(), response.code(),
                    bodyStr)
        } else if (body == null) {
            throw HttpNoneBodyException()
        } else {
            Timber.d("response =  $bodyStr")
            // A parser that returns null counts the same as a missing body.
            val result = parser.invoke(bodyStr) ?: throw HttpNoneBodyException()
            // Unlike the callables, only code 0 passes here; any other code, including 320, throws
            // with the parsed result attached.
            if (result.code != 0) {
                throw UnlockPreCheckException(result.code, request.url().toString(), result.message
                        ?: "", result)
            } else {
                return result as T
            }
        }
    }
}
