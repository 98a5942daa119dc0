/*
 * Lets a custom Observable refuse subscription off the main thread, reporting an error to the
 * observer instead of subscribing.
 */
package com.zallerex.common.util

import android.os.Looper
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

internal class MainThreadGuard {
    companion object {
        fun checkMainThread(observer: Observer<in Any>): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Rx requires onSubscribe before onError, so an empty disposable is handed over
                // first.
                observer.onSubscribe(Disposables.empty())
                observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
                return false
            }

            return true
        }
    }
}
