package com.zallerex.android.app

/**
 * The running application, as set in [AppContext] at start.
 */
fun ApplicationContext(): AndroidApplication = AppContext.getApplication() as AndroidApplication

/**
 * [ApplicationContext] as a property.
 */
val androidApp: AndroidApplication
    get() = ApplicationContext()
