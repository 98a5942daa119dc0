package com.zallerex.mobikeapp.ui.bikecommon

import io.reactivex.functions.Consumer

/**
 * Lets stream errors end a subscription without crashing the app.
 */
object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are deliberately ignored.
    }
}
