/*
 * Swaps the handler inside a Toast by reflection: it reads the toast's mTN object, then that
 * object's mHandler, and replaces the handler with a SafeHandler on the same looper. The
 * SafeHandler forwards each message and only logs a BadTokenException. Call it before show, since
 * messages already queued stay with the old handler.
 */
package com.zallerex.infrastructure.basic

import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

/**
 * Keeps a toast from crashing the app when its window token is already gone (Android 7.1 shows a
 * toast through a handler that throws BadTokenException then): the toast's handler is wrapped in
 * one that drops that exception.
 */
object ToastHelper {

    private class SafeHandler(private val inner: Handler) : Handler(inner.looper) {
        override fun dispatchMessage(msg: Message) {
            try {
                inner.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                timber.log.Timber.w(e, "toast window is gone")
            }
        }
    }

    /**
     * Returns whether the toast's handler could be wrapped; toasts of platforms that have no such
     * handler are left as they are.
     */
    fun installSafeHandler(toast: Toast): Boolean {
        return try {
            val tnField = Toast::class.java.getDeclaredField("mTN")
            tnField.isAccessible = true
            val tn = tnField.get(toast) ?: return false
            val handlerField = tn.javaClass.getDeclaredField("mHandler")
            handlerField.isAccessible = true
            val handler = handlerField.get(tn) as? Handler ?: return false
            // A handler that is already wrapped is left alone, so a second call returns true
            // without nesting.
            if (handler !is SafeHandler) handlerField.set(tn, SafeHandler(handler))
            true
        } catch (e: ReflectiveOperationException) {
            false
        } catch (e: RuntimeException) {
            false
        }
    }
}
