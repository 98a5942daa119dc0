/*
 * Builds OkHttp clients and Retrofit instances from a NetworkConfig, and assembles SSLParams from
 * optional key and certificate streams. createClient applies timeouts in seconds, the interceptors
 * and an optional cookie jar and SSL params; createRetrofit wraps that client with RxJava2 call
 * adapters and Moshi converters. The SSL helpers chain together: a BKS key store becomes key
 * managers, X.509 certificates become a trust store and trust manager, and both feed a TLS
 * context.
 */
package com.zallerex.lib.network

import com.meituan.metrics.traffic.reflection.TrafficReflector
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object HttpClientFactory {

    fun createClient(clientConfig : NetworkConfig) : OkHttpClient {

        val clientBuilder = OkHttpClient.Builder()

        TrafficReflector.instrument(clientBuilder)

        clientBuilder.apply {
            connectTimeout(clientConfig.connectTimeout, TimeUnit.SECONDS)
            readTimeout(clientConfig.readTimeout, TimeUnit.SECONDS)
            writeTimeout(clientConfig.writeTimeout, TimeUnit.SECONDS)
        }

        // OkHttp runs network and application interceptors at their own stages, so only the order
        // within each list matters.
        clientConfig.networkInterceptors.forEach { clientBuilder.addNetworkInterceptor(it) }
        clientConfig.applicationInterceptors.forEach { clientBuilder.addInterceptor(it) }
        clientConfig.cookieJar?.let { clientBuilder.cookieJar(it) }
        clientConfig.sslParams?.let { clientBuilder.sslSocketFactory(it.sslSocketFactory, it.x509TrustManager) }

        return clientBuilder.build()
    }

    fun createRetrofit(baseUrl: String, httpClient: OkHttpClient) : Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
    }

    /**
     * Initialising the factory with a null store gives the platform's default trust roots; this
     * manager is built once, on first use, and shared by both createSslParams overloads.
     */
    private val defaultTrustManager: X509TrustManager by lazy { createTrustManager(null) }

    fun createSslParams(): SSLParams {
        val trustManager = defaultTrustManager
        // Initialises the platform's SSLContext with the default trust manager and no client keys.
        val sslContext = Platform.get().sslContext
        sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }

    /**
     * A null keyStream passes no key managers, so no client certificate is offered; the password
     * opens both the store and its keys.
     */
    fun createSslParams(
            keyStream: InputStream?,
            password: String,
            trustAll: Boolean = false,
            trustStream: InputStream? = null): SSLParams {
        val keyManagers = keyStream?.let { loadKeyStore(it, password) }?.let { createKeyManagers(it, password) }

        val trustManager = if (trustAll) defaultTrustManager else {
            // A trustStream becomes a store holding only its certificates; without one,
            // createTrustManager(null) falls back to the platform roots.
            val certificateStore = if(trustStream != null) loadCertificateStore(trustStream,"") else  null
            createTrustManager(certificateStore)
        }

        val sslContext = createSslContext(keyManagers, trustManager)

        return SSLParams(sslContext.socketFactory, trustManager)
    }

    /**
     * A null keyManagers lets the installed providers supply defaults.
     */
    fun createSslContext(keyManagers: Array<KeyManager>?, trustManager: TrustManager)
    = SSLContext.getInstance("TLS").apply { init(keyManagers, arrayOf(trustManager), SecureRandom()) }

    fun loadKeyStore(inputStream: InputStream, password: String) =
            KeyStore.getInstance("BKS").apply {
                load(inputStream, password.toCharArray())
            }

    fun createKeyManagers(keyStore: KeyStore, password: String): Array<KeyManager> {
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, password.toCharArray())
        return keyManagerFactory.keyManagers
    }

    /**
     * Returns the first X509TrustManager the factory offers, or throws IllegalStateException if it
     * offers none.
     */
    fun createTrustManager(store: KeyStore?): X509TrustManager {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(store)
        return trustManagerFactory.trustManagers.findX509TrustManager()
                ?: throw IllegalStateException("No X509TrustManager available")
    }

    fun loadCertificateStore(certificate: InputStream, password: String): KeyStore {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificates = certificateFactory.generateCertificates(certificate)
        val store = createEmptyKeyStore(password)
        // Each certificate is stored as trusted under its index, so three certificates get the
        // aliases "0", "1" and "2"; an empty stream gives an empty store.
        certificates.forEachIndexed { index, element ->
            store.setCertificateEntry(index.toString(), element)
        }
        return store
    }

    private fun createEmptyKeyStore(password: String) = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, password.toCharArray()) }

    /**
     * The cast cannot fail, because find returns only a matching element or null.
     */
    private fun Array<TrustManager>?.findX509TrustManager() = this?.find { it is X509TrustManager } as X509TrustManager?

}
