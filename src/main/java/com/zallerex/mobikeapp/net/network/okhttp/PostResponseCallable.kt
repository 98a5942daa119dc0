/*
 * Builds a Request from a URL and a RequestBody through ApiClient and returns the raw Response on
 * the calling thread. The caller must check the status and close the Response.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import okhttp3.RequestBody
import okhttp3.Response
import java.util.concurrent.Callable

internal class PostResponseCallable(val apiClient: ApiClient, val url: String, val body: RequestBody) : Callable<Any?> {

    override fun call() : Response =
            apiClient.run {
                val request = a(url, body = body)
                return a(request)
            }

}
