/*
 * Builds and holds an OkHttp client per instance, and declares the external entry points that turn
 * a URL with params, headers or a body into a Request, a Response, or a Single of a parsed result.
 * The client is created lazily on first access to okHttp, with fixed timeouts, HTTP/1.1 only, four
 * request interceptors after the debug ones, and a custom SSL socket factory. The callables in
 * this package drive it in a fixed order: build a Request through one a overload, then pass that
 * Request to the overload that returns a Response. The companion keeps process-wide state
 * (deviceId, baseUrl and an access token mirrored from tokenSubject), and its init block runs
 * before any member is used.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import android.content.Context
import com.google.gson.JsonElement
import com.meituan.android.common.candy.CandyVersion
import com.meituan.android.common.candy.SignedRequestInterceptor
import com.zallerex.android.app.AppContext
import com.zallerex.app.extentions.addDebugInterceptors
import com.zallerex.lib.network.HttpClientFactory
import com.zallerex.mobikeapp.data.precheck.BasePreCheckResponse
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.mtguard.MtGuardInfo
import com.zallerex.mobikeapp.net.common.ParamSigner
import com.zallerex.mobikeapp.net.network.okhttp.header.CommonHeaderProvider
import com.zallerex.mobikeapp.net.network.okhttp.interceptor.RequestSigner
import com.zallerex.mobikeapp.net.network.okhttp.interceptor.SignatureInterceptor
import com.zallerex.mobikeapp.net.network.okhttp.interceptor.UnionIdInterceptor
import com.zallerex.mobikeapp.util.SafeUtil
import com.zallerex.rxjava.OptionalSubject
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import mt.protect.Installer
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.snailya.kotlinparsergenerator.d
import java.util.concurrent.TimeUnit

class ApiClient {

    private var debugEnabled: Boolean = false

    private val fingerPrinter by lazy { MtGuardInfo() }
    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers, such as
     * EnqueueOnSubscribe subscriptions on different threads, share one client built once. The
     * interceptors and socket factory are fixed at that moment, and later changes to their inputs
     * are not picked up.
     */
    internal val okHttp by lazy {
        AppContext.getInstance().getAssets().open("cert/newZallerex.bks")
        val signedRequestInterceptor = SignedRequestInterceptor(modelApp)
        signedRequestInterceptor.setVersion(CandyVersion.Ver1_1)
        var sslParams = HttpClientFactory.createSslParams(null,
                SafeUtil.getBKSString(), a())
        // A connect attempt gives up after 4 seconds, while reads and writes each allow 30
        // seconds. Only HTTP/1.1 is offered, so HTTP/2 is never negotiated. OkHttp follows
        // redirects and retries failed connections itself, so callers see only the final response.
        val clientBuilder = OkHttpClient().newBuilder()
                .protocols(listOf(Protocol.HTTP_1_1))
                .connectTimeout(4, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .retryOnConnectionFailure(true)
        // These four interceptors run in the order added: RequestSigner first and
        // SignatureInterceptor last. Each later one sees the request as the earlier ones left it,
        // and responses pass back through them in reverse, so reordering changes what each one
        // signs or reads.
        val interceptedBuilder = clientBuilder
                .addDebugInterceptors()
                .addInterceptor(RequestSigner())
                .addInterceptor(UnionIdInterceptor())
                .addInterceptor(signedRequestInterceptor)
                .addInterceptor(SignatureInterceptor())
        // The socket factory and the X509 trust manager both come from sslParams, which is built
        // from the BKS string that SafeUtil returns. Passing the trust manager together with the
        // factory lets OkHttp use that same manager for its certificate checks.
        interceptedBuilder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.x509TrustManager)
        interceptedBuilder.build()
    }
    private val zallerexHeader: ParamSigner<Headers> by lazy { CommonHeaderProvider() }

    external fun a(): Boolean

    external fun <T> a(url: String, content: String, parser: d<T>, flag: Boolean = false): Single<T>

    external fun a(url: String, params: Map<String, String>, headers: Map<String, String>? = null,
                   parser: (String) -> PreCheckBaseInfo?): Single<PreCheckBaseInfo>

    external fun <T> a(url: String, params: Map<String, String>, parser: d<T>,
                       headers: Map<String, String>? = null): Single<T>

    external fun <T> a(url: String, params: Map<String, String>, parser: d<T>, headers: Map<String, String>?,
                       scheduler: Scheduler, flag: Boolean = false): Single<T>

    external fun a(url: String, requestBody: RequestBody): Single<Response>

    external fun <T> a(url: String, parser: d<T>, body: RequestBody, headers: Map<String, String>? = null): Single<T>

    external fun a(url: String, params: Map<String, String>, headers: Map<String, String>): Request

    external fun a(url: String, params: Map<String, Any>): Response

    external fun b(url: String, params: Map<String, String>): Single<Response>

    external fun b(url: String, params: Map<String, String>, headers: Map<String, String>): Single<String>

    external fun b(url: String, params: Map<String, String>, headers: Map<String, String>? = null,
                   parser: (String) -> PreCheckBaseInfo?): Single<PreCheckBaseInfo>

    private external fun <T : BasePreCheckResponse<JsonElement>> a(request: Request,
                                                                  parser: (String) -> PreCheckBaseInfo?): Single<T>

    private external fun a(flag: Boolean, builder: FormBody.Builder): FormBody

    @JvmName("a")
    internal external fun a(url: String, params: Map<String, String>? = null, body: RequestBody? = null,
                            headers: Map<String, String>? = null, flag: Boolean = false): Request

    private external fun a(params: Map<String, String>?, body: RequestBody?, flag: Boolean): RequestBody

    /**
     * Same naming rule as above. The callables pass a built Request here and wrap the returned
     * Response in use, so the caller owns the Response and must close it.
     */
    @JvmName("a")
    internal external fun a(request: Request): Response

    private external fun b(request: Request): Single<Response>

    // Callers set the token the roaming resolves for the base domain.
    var token: String?
        external get
        external set

    companion object {
        /**
         * A companion's init block runs in the outer class's static initializer. Both class
         * objects are therefore handed to Installer.installClass once, before any ApiClient
         * member, external or not, is first used.
         */
        init {
            Installer.installClass(ApiClient::class.java, 538968064)
            Installer.installClass(ApiClient.Companion::class.java, 2097152)
        }

        @JvmField
        var deviceId: String? = null
        @JvmField
        var baseUrl: String? = null
        // Written only through tokenSubject, so this field always mirrors the subject's latest
        // value.
        private var accessToken: String? = null

        /**
         * setValue is overridden only to copy the value into accessToken before it delegates to
         * the subject. Code that reads accessToken therefore sees the new token no later than the
         * subject's own super call runs.
         */
        val tokenSubject = object : OptionalSubject<String>() {
            override fun setValue(value: String) {
                accessToken = value
                super.setValue(value)
            }
        }

        external fun b(): String

        external fun c(): String

        external fun d(): String

        external fun e(): String

        external fun f(): String

        // Callers use these: the domain map's address and the client whose token the roaming sets.
        val domainMapUrl: String
            external get

        external fun getInstance(): ApiClient

        // Callers use this one: the client their rest client sends through.
        external fun getClient(context: Context): OkHttpClient

        // NetworkInitializer calls this: the resolved domain once the network is ready.
        external fun getNetworkReady(): Observable<String>
    }

}
