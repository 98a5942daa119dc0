/*
 * Turns a View's clicks into an RxJava Observable that emits the view itself, throttled so that
 * only the first click in each window passes. On subscribe, ClickObservable sets a ClickDisposable
 * as the view's click listener, and disposing it clears that listener.
 */
package com.zallerex.common.util

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class RxViewClicks {
    companion object {
        fun throttledClicks(view: View, durationMillis: Long = 1_000): Observable<Any> {
            // With the default 1000 ms, clicks at 0, 400 and 1200 ms emit at 0 and 1200.
            return ClickFactory.create(view)
                    .throttleFirst(durationMillis, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    private class ClickFactory private constructor() {
        companion object {
            fun create(view: View): Observable<Any> = ClickObservable(view)
        }
    }

    private class ClickObservable(private val view: View) : Observable<Any>() {
        override fun subscribeActual(observer: Observer<in Any>) {
            if (!MainThreadGuard.checkMainThread(observer)) return
            val listener = ClickDisposable(view, observer)

            observer.onSubscribe(listener)
            // A view holds one click listener, so a second subscription replaces the first one's
            // listener.
            view.setOnClickListener(listener)
        }

        class ClickDisposable(private val view: View, private val observer: Observer<in Any>) : MainThreadDisposable(), View.OnClickListener {
            override fun onClick(v: View) {
                // Clicks that arrive after disposal are dropped.
                if (!isDisposed) observer.onNext(view)
            }

            override fun onDispose() = view.setOnClickListener(null)

        }
    }
}
