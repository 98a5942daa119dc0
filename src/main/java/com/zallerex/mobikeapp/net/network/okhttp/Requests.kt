/*
 * Turns calls of ApiClient into RxJava Singles that do nothing until subscribed and send again on
 * every subscription. Each variant builds its callable inside a deferred block, runs it and emits
 * the result cast to T. The two request variants run on the subscribing thread through hiddenCall.
 * ioRequest, requestParsed and ioRequestRaw move the work to the io scheduler, and fromCallable
 * hands their ordinary exceptions to the subscriber as errors.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import org.snailya.kotlinparsergenerator.d

/**
 * Posts params to url on the subscribing thread and emits the body parsed by parser.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ApiClient.request(url: String, params: Map<String, String>, parser: d<T>,
                          headers: Map<String, String>? = null): Single<T> =
        hiddenCall { Single.just(ParsedCallCallable(this, url, params, headers, parser).call() as T) }

/**
 * [request] run on the io scheduler.
 */
fun <T> ApiClient.ioRequest(url: String, params: Map<String, String>, parser: d<T>,
                            headers: Map<String, String>? = null): Single<T> =
        request(url, params, parser, headers).subscribeOn(Schedulers.io())

/**
 * Posts body (a multipart form) to url on the io scheduler and emits the answer parsed by parser.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ApiClient.ioRequest(url: String, parser: d<T>, body: RequestBody,
                            headers: Map<String, String>? = null): Single<T> =
        Single.fromCallable { BodyParsedCallable(this, url, body, headers, parser).call() as T }
                .subscribeOn(Schedulers.io())

/**
 * Builds the request first, then runs and parses it on the io scheduler.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ApiClient.requestParsed(url: String, params: Map<String, String>, parser: d<T>,
                                headers: Map<String, String>? = null): Single<T> =
        Single.fromCallable { RequestParsedCallable(this, a(url, params, headers = headers), parser).call() as T }
                .subscribeOn(Schedulers.io())

/**
 * The checked body text, unparsed, on the io scheduler.
 */
fun ApiClient.ioRequestRaw(url: String, params: Map<String, String>, headers: Map<String, String>? = null): Single<String> =
        Single.fromCallable { StringBodyCallable(this, url, params, headers).call() }
                .subscribeOn(Schedulers.io())

/**
 * A pre-check request: sent on OkHttp's dispatcher, its answer read as a [PreCheckBaseInfo] whose
 * nonzero code fails the Single.
 */
fun ApiClient.request(url: String, params: Map<String, String>, headers: Map<String, String>? = null): Single<PreCheckBaseInfo> =
        hiddenCall {
            // Made inside the deferred block, so each subscription gets its own request value. An
            // exception or UnsatisfiedLinkError thrown while making it reaches the subscriber as
            // an error rather than the caller.
            val request = a(url, params, headers = headers)
            // The same request value goes to the subscribe step and to the mapper, so the answer
            // is mapped against the request that was actually sent.
            Single.create(EnqueueOnSubscribe(this, request)).map(ResponseMapper<PreCheckBaseInfo>(request, parser))
        }

/**
 * Runs [call] on subscription. A native member of the hidden client that has no code here
 * (README: mt.protect.Installer) fails this request, as a failed request does, and not its caller:
 * RxJava rethrows an UnsatisfiedLinkError as fatal, so it travels as the cause of the error.
 */
private inline fun <T> hiddenCall(crossinline call: () -> Single<T>): Single<T> =
        Single.defer { try { call() } catch (e: UnsatisfiedLinkError) { Single.error<T>(RuntimeException(e)) } }
