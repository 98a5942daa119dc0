/*
 * Tells whether a request path is one of three unlock-related API paths.
 */
package com.zallerex.mobikeapp.net.network.okhttp

object UnlockPathFilter {

    private val unlockPaths = setOf(
            "/api/v3/riding/info",
            "/api/v3/trip/unlock/perform",
            "/api/v3/trip/unlock/prepare"
    )

    /**
     * Matching is exact, so a trailing slash or a query string makes this return false.
     */
    fun isUnlockPath(path: String): Boolean = unlockPaths.contains(path)

}
