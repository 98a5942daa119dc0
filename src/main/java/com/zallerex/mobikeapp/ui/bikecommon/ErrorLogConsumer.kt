/*
 * Consumer that shows an error toast for each non-null throwable and ignores null.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.ErrorHandler

private object ErrorLogConsumer : io.reactivex.functions.Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        e?.let {
            ErrorHandler.showErrorToast(it)
        }
    }
}
