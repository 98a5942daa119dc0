/*
 * Turns a Retrofit Response into its body so it can be used as an RxJava map function. The body is
 * passed on only when both the HTTP call and the body's own code succeed; otherwise an exception
 * is thrown.
 */
package com.zallerex.app

import com.zallerex.app.api.base.ApiException
import com.zallerex.app.api.base.ResponseBase
import io.reactivex.functions.Function
import retrofit2.HttpException
import retrofit2.Response

/**
 * 转换接口返回结果
 */
class ResponseTransformer<T : ResponseBase> : Function<Response<T>, T> {
    override fun apply(t: Response<T>): T = unwrap(t)

    fun unwrap(responseResult: Response<T>): T {

        // 业务异常
        if (responseResult.isSuccessful) {
            val t = responseResult.body()
            // A null body counts as a failure, because null == true is false.
            if (t?.isSuccessful() == true) {
                return t
            } else {
                // The body's code is passed first and the HTTP status second. With no body, the
                // first is 0 and the message falls back to the HTTP reason phrase, then to an
                // empty string.
                throw ApiException(t?.code ?: 0, responseResult.code(), t?.message ?: responseResult.message()
                        ?: "")
            }
        } else {
            // http 异常,继续传递异常
            throw HttpException(responseResult)
        }
    }


}
