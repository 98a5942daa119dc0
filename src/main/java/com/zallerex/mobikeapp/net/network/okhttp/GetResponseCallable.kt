/*
 * Builds a Request from a URL and optional params through ApiClient and returns the raw Response
 * on the calling thread. Status checks and closing the Response are left to the caller.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import okhttp3.Response
import java.util.concurrent.Callable

internal class GetResponseCallable(val apiClient: ApiClient, val url: String, val params: Map<String, String>?) : Callable<Any?> {
    override fun call() : Response =
            apiClient.run {
                val request = a(url, params)
                return a(request)
            }

}
