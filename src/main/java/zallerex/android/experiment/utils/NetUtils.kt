/*
 * Fetches the config list over HTTP on the IO dispatcher with one shared client, and turns every
 * failure into null for the caller.
 */
package zallerex.android.experiment.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Fetches the experiment configs that the server holds for an app version.
 */
object NetUtils {
    /**
     * Built on first use and kept for all later calls, so connections are pooled; a slow server
     * fails after 10 s waiting to connect or 10 s between reads.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The body of the config list at [envUrl] for [version] (a JSON array of configs), or null
     * when the url is not valid, the request fails or the server answers with an error. Runs off
     * the main thread.
     */
    suspend fun getServerExps(envUrl: String?, version: String): String? = withContext(Dispatchers.IO) {
        // A null or unparseable envUrl gives null before any request is made, since HttpUrl.parse
        // returns null for a malformed url.
        val url = envUrl?.let { HttpUrl.parse(it) } ?: return@withContext null
        try {
            // The version is added as a query parameter after any the url already has, such as
            // base?version=8.5.1.
            val request = Request.Builder()
                .url(url.newBuilder().addQueryParameter("version", version).build())
                .get()
                .build()
            // use closes the response whether or not the body was read; a non-2xx answer or a
            // missing body gives null.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body()?.string() else null
            }
        } catch (e: Exception) {
            // Timeouts and I/O errors land here and are logged, not thrown.
            Timber.w(e, "getServerExps failed")
            null
        }
    }
}
