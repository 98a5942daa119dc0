package com.zallerex.mobikeapp.app

import com.zallerex.android.app.AppContext

/**
 * Throws ClassCastException on first use if the application is not a ZallerexApplication.
 */
val zallerexApp: ZallerexApplication by lazy {
    AppContext.getApplication() as ZallerexApplication
}
