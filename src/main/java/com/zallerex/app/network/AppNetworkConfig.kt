/*
 * Supplies the shared network setup, which is SSL parameters from HttpClientFactory when enableSsl
 * is true and null otherwise, plus the header and signing interceptors.
 */
package com.zallerex.app.network

import com.zallerex.app.network.interceptors.HeaderInterceptor
import com.zallerex.app.network.interceptors.HeaderSource
import com.zallerex.app.network.interceptors.SignInterceptor
import com.zallerex.lib.network.HttpClientFactory
import com.zallerex.lib.network.NetworkConfig
import okhttp3.Interceptor

abstract class AppNetworkConfig(
    private val headerProvider: HeaderSource,
    enableSsl: Boolean
) : NetworkConfig() {


    /**
     * Built once when the config is created, so every getSslParams call returns that same value.
     */
    private val sslConfig = if (enableSsl) HttpClientFactory.createSslParams() else null

    override fun getSslParams() = sslConfig

    /**
     * HeaderInterceptor is listed before SignInterceptor so that, run in this order, the time
     * header it adds is there when the signature is computed.
     */
    override fun getApplicationInterceptors() = listOf<Interceptor>(HeaderInterceptor(headerProvider), SignInterceptor())
}
