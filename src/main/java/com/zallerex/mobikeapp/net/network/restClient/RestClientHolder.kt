/*
 * Builds a RestClient over the shared ApiClient HTTP client, registers its service name, package
 * and a version descriptor, and hands back the client's request builder.
 */
package com.zallerex.mobikeapp.net.network.restClient

import android.content.Context
import com.zallerex.mobikeapp.BuildConfig
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient

class RestClientHolder {
    companion object {
        @JvmStatic
        fun createRestClient(context: Context): RequestBuilder {
            var restClient = RestClient(ApiClient.getClient(context))
            // The descriptor is a template filled at build time from BuildConfig version, compile
            // timestamp and revision fields.
            restClient.setService(
                "app",
                "com.example.app",
                "{app_ap:{version:${BuildConfig.VERSION_NAME}, version_code:${BuildConfig.VERSION_CODE}, code:${BuildConfig.VERSION_NAME}, name:app, ts_compile:${BuildConfig.TS_COMPILE}, product_name:rider, app_version:${BuildConfig.VERSION_NAME}, ts_revision:${BuildConfig.TS_REVISION}, rev:${BuildConfig.GIT_VERSION}, app_version_code:${BuildConfig.VERSION_CODE}, app_code:${BuildConfig.VERSION_NAME}}}"
            )
            return restClient.builder()
        }
    }
}
