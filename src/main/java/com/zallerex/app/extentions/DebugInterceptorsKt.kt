/*
 * Returns the OkHttp builder unchanged for chaining, adding no interceptors and only logging an
 * error-level note.
 */
package com.zallerex.app.extentions

import okhttp3.OkHttpClient
import timber.log.Timber

fun OkHttpClient.Builder.addDebugInterceptors(): OkHttpClient.Builder {
    Timber.e("do not add stetho interceptor")
    return this
}
