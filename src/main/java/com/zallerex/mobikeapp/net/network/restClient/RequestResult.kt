package com.zallerex.mobikeapp.net.network.restClient

import java.net.HttpURLConnection
import java.util.Objects

/**
 * Request result.
 *
 * Holds the result of a request together with the requested URL; the result counts as a success
 * for HTTP code 200.
 */
class RequestResult(val result: KeyCodePair, val requestUrl: String) {

    /**
     * Only exactly 200 counts as success; other 2xx codes such as 204 do not.
     */
    private val success: Boolean = result.code == HttpURLConnection.HTTP_OK

    override fun toString(): String {
        // Prints the response value alone, without the code or URL.
        return result.key
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is compared exactly, so a subclass instance never equals a RequestResult.
        if (other?.javaClass != javaClass) return false
        other as RequestResult
        return result == other.result && requestUrl == other.requestUrl
    }

    override fun hashCode(): Int {
        return Objects.hash(result, requestUrl)
    }
}
