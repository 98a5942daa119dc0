package com.zallerex.modeladx.data

/**
 * Why the splash showed no ad, as the ad events report it in their entity status.
 */
object SplashReason {
    /** The ad's image could not be loaded. */
    const val reason = "IMAGE_LOAD_FAILED"

    /** The ad service answered without an ad. */
    fun empty() = "EMPTY"

    /** The ad came after the splash's time was up. */
    fun expired() = "EXPIRED"

    /** No ad was kept from an earlier launch. */
    fun noCache() = "NO_CACHE"

    /** The ad kept from an earlier launch has ended. */
    fun outdated() = "OUTDATED"

    /** The ad request failed. */
    fun requestFailed() = "REQUEST_FAILED"

    /** The ad request answered an empty list. */
    fun emptyData() = "EMPTY_DATA"
}
