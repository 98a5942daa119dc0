/*
 * Application base: onCreate runs the overridable initialize after the platform's own setup, and
 * reportException writes caught errors through Timber at error level.
 */
package com.zallerex.android.app

import android.app.Application
import timber.log.Timber

/**
 * Application base: sets [AppContext] up at start, then lets subclasses initialize.
 */
abstract class AndroidApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity starts, so initialize does too.
        initialize()
    }

    /**
     * Subclasses call this first: the context holder is set here.
     */
    open fun initialize() {
        AppContext.init(this)
    }

    /**
     * Records a caught error that the app goes on from.
     */
    fun reportException(error: Throwable) {
        Timber.e(error, "reported exception")
    }
}
