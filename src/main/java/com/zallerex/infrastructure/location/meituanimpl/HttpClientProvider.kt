/*
 * A single-method supplier of an OkHttpClient, for code that needs the app's HTTP client.
 */
package com.zallerex.infrastructure.location.meituanimpl

import okhttp3.OkHttpClient

/**
 * Gives the Meituan locator the app's HTTP client (the app injects it into
 * LocationServices.meituanOkHttpClient).
 */
interface HttpClientProvider {
    fun getHttpClient(): OkHttpClient
}
