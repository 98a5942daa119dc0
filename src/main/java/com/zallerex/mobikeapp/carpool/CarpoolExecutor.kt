/*
 * Funnels work onto the main thread through one Handler bound to the main Looper.
 */
package com.zallerex.mobikeapp.carpool

import android.os.Handler
import android.os.Looper

/**
 * Runs the carpool pages' work on the main thread: list refreshes, the poller's requests handed
 * over from its loop thread, and the result page's popups.
 */
object CarpoolExecutor {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun execute(runnable: Runnable) {
        // On the main thread the work runs at once, before execute returns; on any other thread it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        // Always queues, even from the main thread, so the work runs after the current message.
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}
