/*
 * Signs GET and POST requests by adding client_id=android to the query or form body and building
 * one map from the accesstoken and time headers plus the query or form pairs. That map goes to
 * RequestSigner.sign, and the result is appended as a sign parameter. The signature is computed on
 * a copy that already carries client_id but not yet sign, so sign is never part of the signed set.
 * Other methods, and POST bodies that are neither forms nor empty, pass through unsigned.
 */
package com.zallerex.app.network.interceptors

import com.zallerex.app.network.utils.RequestSigner
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SignInterceptor : Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        // The method is matched ignoring case, so "post" and "POST" both get signed.
        val response = when {
            req.method().equals("post", true) -> {
                chain.proceed(signPostRequest(req))
            }
            req.method().equals("get", true) -> {
                chain.proceed(signGetRequest(req))
            }
            else -> chain.proceed(req)
        }

        return response
    }

    private fun signGetRequest(src: Request): Request {
        // client_id goes into the URL before signing so the signature covers it.
        val urlWithClientId = src.url().newBuilder().addQueryParameter("client_id", "android").build()
        val requestSnapshot = src.newBuilder().url(urlWithClientId).build()
        val signature = computeSignature(requestSnapshot)
        val url = urlWithClientId.newBuilder()
            .addQueryParameter("sign", signature)
            .build()
        return src.newBuilder().url(url).build()
    }

    private fun signPostRequest(src: Request): Request {
        val originRequestBody = src.body()
        val bodyWithClientId = when (originRequestBody) {
            is FormBody -> withClientId(originRequestBody)
            else -> if ((originRequestBody?.contentLength() ?: 0L) == 0L) withClientId(null) else return src
        }
        val requestWithClientId = src.newBuilder().method(src.method(), bodyWithClientId).build()
        val signature = computeSignature(requestWithClientId)
        val bodyWithSignAndClientId = withSign(bodyWithClientId, signature)
        return src.newBuilder().method(src.method(), bodyWithSignAndClientId).build()
    }

    private fun withClientId(body: FormBody?): FormBody {
        val builder = FormBody.Builder()

        body?.also {
            for (i in 0 until it.size()) {
                val value = it.encodedValue(i)
                val key = it.encodedName(i)
                // Blank values are dropped, so a=&b=2 becomes b=2&client_id=android. A client_id
                // already in the body is kept and a second one is appended.
                if (value.isNotBlank()) {
                    builder.addEncoded(key, value)
                }
            }
        }
        builder.add("client_id", "android")

        return builder.build()
    }

    /**
     * Repeats the blank-value filter of withClientId, then appends sign as the last pair.
     */
    private fun withSign(body: FormBody, sign: String): FormBody {
        val pairs: Int = body.size()
        val builder = FormBody.Builder()
        for (i in 0 until pairs) {
            val value = body.encodedValue(i)
            val key = body.encodedName(i)
            if (value.isNotBlank()) {
                builder.addEncoded(key, value)
            }
        }
        builder.add("sign", sign)
        return builder.build()
    }

    private fun computeSignature(request: Request): String {
        val parameters = HashMap<String, String>()
        // Header values are put first, so a form or query key named time or accesstoken overwrites
        // the header value in the signed map.
        parameters.putAll(headerParams(request.headers()))
        if (request.method().equals("POST", true)) {
            request.body().also {
                if (it is FormBody) {
                    parameters.putAll(formParams(it))
                }
            }
        } else if (request.method().equals("get", true)) {
            val url = request.url()
            parameters.putAll(queryParams(url))
        }
        return RequestSigner.sign(parameters, "<SIGN_SECRET>")
    }

    private fun headerParams(headers: Headers): Map<String, String> {
        val params = HashMap<String, String>()

        val accessToken = headers["accesstoken"]
        val time = headers["time"]
        if (!accessToken.isNullOrEmpty()) {
            params.put("accesstoken", accessToken!!)
        }
        if (!time.isNullOrEmpty()) {
            params.put("time", time!!)
        }
        return params
    }

    /**
     * Names and values stay percent-encoded as sent. For a repeated key, such as a doubled
     * client_id, the HashMap keeps the last pair's value.
     */
    private fun formParams(body: FormBody): Map<String, String> {
        val params = HashMap<String, String>()

        for (i in 0 until body.size()) {
            val key = body.encodedName(i)
            val value = body.encodedValue(i)
            params.put(key, value)
        }
        return params
    }

    private fun queryParams(url: HttpUrl): Map<String, String> {
        val params = HashMap<String, String>()
        url.queryParameterNames()
            .forEach {
                    // queryParameter returns the decoded first value for the name. It is
                    // re-encoded with URLEncoder, so a space is signed as "+", and empty values
                    // are left out.
                    url.queryParameter(it)?.also { urlParam ->
                        if (urlParam.isNotEmpty()) {
                            params.put(it, URLEncoder.encode(urlParam, "utf-8"))
                        }
                    }
                }
        return params
    }
}
