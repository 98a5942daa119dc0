/*
 * Sends a warning through Timber to whichever trees are planted.
 */
package com.zallerex.android

import timber.log.Timber

/**
 * Logs a warning that is worth seeing in a release build's log too.
 */
fun logWarning(message: String) {
    Timber.w(message)
}
