/*
 * Helpers for work on the Android main thread, all sharing one Handler bound to the main Looper. A
 * caller can run an action at once when already on the main thread, post it with an optional
 * delay, remove a posted runnable, or poll a condition on a timer until it holds or a time budget
 * runs out. The MainThread object forwards each call to these top-level functions, so Java code
 * and qualified callers reach the same handler.
 */
package com.zallerex.android.os

import android.os.Handler
import android.os.Looper
import com.zallerex.android.app.AppContext

/**
 * Every post and remove below goes through this one instance, which is why removeFromMainThread
 * can cancel what postOnMainThreadDelayed queued.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * 主线程 handler
 */
fun getMainHandler() = mainHandler

/**
 * 是否在主线程
 */
fun isOnMainThread(): Boolean {
    // This compares the calling thread's looper with the main one. myLooper returns null on a
    // thread without a looper, which gives false.
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * 检查在主线程
 * 不在主线程则上报异常
 */
fun checkOnMainThread() {
    // The exception is only handed to AppContext's logError and is not thrown here, so the caller
    // keeps running off the main thread.
    val throwable = IllegalStateException("Should be on main thread")
    if (!isOnMainThread()) {
        AppContext.get().logError(throwable)
    }
}

/**
 * 在主线程执行函数
 */
fun runOnMainThread(action: () -> Unit) {
    if (isOnMainThread()) {
        action()
    } else {
        // Off the main thread the action is queued and the caller does not wait for it. On the
        // main thread it runs synchronously before this returns.
        mainHandler.post(action)
    }
}

/**
 * 主线程 post runnable
 */
fun postOnMainThread(runnable: Runnable): Boolean {
    return postOnMainThreadDelayed(runnable, 0)
}

/**
 * 主线程 post runnable
 */
fun postOnMainThreadDelayed(runnable: Runnable, delayMillis: Long): Boolean {
    // Passes on Handler.postDelayed's result, which is false when the runnable could not be
    // queued, for example because the main looper is quitting.
    return mainHandler.postDelayed(runnable, delayMillis)
}

/**
 * 满足某个条件，(切回)主线程执行某个操作
 * 超时后以 timeout = true 调用 action
 */
fun pollUntil(filter: () -> Boolean, action: (timeout: Boolean) -> Unit, interval: Long, timeout: Long) {
    // The first check runs at once on the caller's thread. If it passes, action(false) runs right
    // there and not necessarily on the main thread.
    if (filter()) {
        action(false)
        return
    }
    postOnMainThreadDelayed(object : Runnable {
        var remaining = timeout
        override fun run() {
            // Time is counted by subtracting interval before each check, not by reading a clock.
            // With timeout 1000 and interval 300, checks run at 300, 600 and 900 ms (remaining
            // 700, 400, 100). The tick at 1200 ms sees -200 and calls action(true) without
            // checking the filter.
            remaining -= interval
            if (remaining > 0) {
                if (filter()) {
                    action(false)
                } else {
                    // The same object is reposted so that remaining carries over between ticks. It
                    // is never returned, so a caller has no reference to pass to
                    // removeFromMainThread.
                    postOnMainThreadDelayed(this, interval)
                }
            } else {
                action(true)
            }
        }
    }, interval)
}

/**
 * 从主线程执行队列中移除 runnable
 */
fun removeFromMainThread(runnable: Runnable) {
    mainHandler.removeCallbacks(runnable)
}

/**
 * The functions above under one name, for callers that write MainThread.postOnMainThread(...) and
 * for Java.
 */
object MainThread {
    @JvmStatic
    @get:JvmName("mainHandler")
    val mainHandler: Handler
        get() = com.zallerex.android.os.getMainHandler()

    @JvmStatic
    fun getMainHandler(): Handler = com.zallerex.android.os.getMainHandler()

    @JvmStatic
    fun isOnMainThread(): Boolean = com.zallerex.android.os.isOnMainThread()

    @JvmStatic
    fun checkOnMainThread() = com.zallerex.android.os.checkOnMainThread()

    @JvmStatic
    fun runOnMainThread(action: () -> Unit) = com.zallerex.android.os.runOnMainThread(action)

    @JvmStatic
    fun postOnMainThread(runnable: Runnable): Boolean = com.zallerex.android.os.postOnMainThread(runnable)

    @JvmStatic
    fun postOnMainThreadDelayed(runnable: Runnable, delayMillis: Long): Boolean =
        com.zallerex.android.os.postOnMainThreadDelayed(runnable, delayMillis)

    /**
     * Same as postOnMainThreadDelayed, under a shorter name.
     */
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean =
        com.zallerex.android.os.postOnMainThreadDelayed(runnable, delayMillis)

    @JvmStatic
    fun pollUntil(filter: () -> Boolean, action: (timeout: Boolean) -> Unit, interval: Long, timeout: Long) =
        com.zallerex.android.os.pollUntil(filter, action, interval, timeout)

    @JvmStatic
    fun removeFromMainThread(runnable: Runnable) = com.zallerex.android.os.removeFromMainThread(runnable)
}
