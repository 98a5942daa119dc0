/*
 * Each method receives the SharePlat the share was sent to.
 */
package com.zallerex.share

/**
 * Hears how one share ended, on which platform.
 */
interface ShareCallback {
    fun onComplete(platform: SharePlat)

    fun onFailed(platform: SharePlat)

    fun onCancel(platform: SharePlat)
}
