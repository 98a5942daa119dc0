/*
 * Adapts an asynchronous OkHttp call into an RxJava Single of the raw Response, issuing one new
 * call through ApiClient's okHttp per subscription. On success the subscriber owns the Response
 * and must close it.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import android.os.SystemClock
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class EnqueueOnSubscribe(val apiClient: ApiClient, val request: Request) : SingleOnSubscribe<Response> {

    override fun subscribe(emitter: SingleEmitter<Response>) {
        SystemClock.elapsedRealtime()
        val call = apiClient
                .okHttp
                .newCall(request)
        // Registered before enqueue, so disposing the Single at any point cancels the in-flight
        // call.
        emitter.setCancellable { call.cancel() }
        call
                .enqueue(object: Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // If the subscriber has already disposed, nothing downstream will close
                        // the response, so it is closed here to release its connection.
                        if (emitter.isDisposed) response.close() else emitter.onSuccess(response)
                    }
                })
    }

}
