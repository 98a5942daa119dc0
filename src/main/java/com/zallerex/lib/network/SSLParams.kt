/*
 * Pairs a socket factory with its trust manager for OkHttp's sslSocketFactory.
 */
package com.zallerex.lib.network

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

data class SSLParams(val sslSocketFactory: SSLSocketFactory, val x509TrustManager: X509TrustManager)
