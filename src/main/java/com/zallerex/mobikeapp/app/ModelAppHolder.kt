/*
 * Lazily casts the application to ModelApplication once, throwing ClassCastException on first
 * access otherwise.
 */
package com.zallerex.mobikeapp.app

import com.zallerex.android.app.AppContext

val modelApp: ModelApplication by lazy {
    AppContext.getApplication() as ModelApplication
}
