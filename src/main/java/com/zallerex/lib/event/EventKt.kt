package com.zallerex.lib.event

import okhttp3.OkHttpClient

/**
 * Hook for configuring an [OkHttpClient.Builder]; currently returns the builder unchanged.
 * @return The same [OkHttpClient.Builder].
 */
fun OkHttpClient.Builder.configure() = apply {
}
