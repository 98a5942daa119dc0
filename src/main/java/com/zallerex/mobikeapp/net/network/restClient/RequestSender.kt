/*
 * Sends a request built by a RequestBuilder, with or without a token, and reports the outcome to a
 * RestClientBase. The async Single<Response> is first mapped to a pair of response and body text.
 * That pair becomes a RequestResult of body, HTTP code and request URL, which goes to onSuccess.
 * Any error, including one raised while reading the body, goes to onFailure.
 */
package com.zallerex.mobikeapp.net.network.restClient

import android.annotation.SuppressLint
import android.support.v4.util.Pair
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Single
import okhttp3.Response

class RequestSender {
    companion object {
        @JvmStatic
        fun sendRequest(buider: RequestBuilder, withtoken: Boolean, restClient: RestClientBase) {
            if (withtoken) {
                handleResponse(restClient, buider.sendWithTokenAsync())
            } else {
                handleResponse(restClient, buider.sendAsync())
            }
        }

        @SuppressLint("CheckResult")
        private fun handleResponse(restClient: RestClientBase, observer: Single<Response>) {
            // Every HTTP code, not only 200, reaches onSuccess; the returned Disposable is
            // dropped, which is what the CheckResult suppression covers.
            observer.map(PairMapper).subscribe(
                PairConsumer(restClient),
                ErrorConsumer(restClient)
            )
        }

        private object PairMapper : Function<Response, Pair<Response, String>> {
            override fun apply(response: Response): Pair<Response, String> {
                val body = response.body()
                // string() reads the whole body in one pass; a response with no body yields an
                // empty string.
                return Pair(response, body?.string() ?: "")
            }
        }

        private class PairConsumer(private val restClient: RestClientBase) : Consumer<Pair<Response, String>> {
            override fun accept(responsePair: Pair<Response, String>) {
                val response: Response = responsePair.first!!
                val body: String = responsePair.second!!
                restClient.onSuccess(RequestResult(KeyCodePair(body, response.code()), response.request().url().toString()))
            }
        }

        private class ErrorConsumer(private val restClient: RestClientBase) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                restClient.onFailure(throwable)
            }
        }
    }
}
