/*
 * Only Exception is caught, so an Error still propagates; because the function is inline, a return
 * written in block returns from the caller.
 */
package com.zallerex.statistics

import timber.log.Timber

/**
 * Runs a step of the reporter's background work; an exception is logged and ends only this step,
 * so the handler thread keeps taking the next ones.
 */
inline fun safeRun(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Timber.e(e, "statistics task failed")
    }
}
