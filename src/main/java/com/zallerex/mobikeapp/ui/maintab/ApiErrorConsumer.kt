/*
 * Shows a toast for each error it receives. A status-code exception shows its own message
 * directly, and any other throwable goes to ErrorHandler's generic error toast.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer

internal object ApiErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) = handleApiError(e)

    private fun handleApiError(e: Throwable) {
        if (e is ApiStatusCodeException) {
            showToast(e.message)
        } else {
            ErrorHandler.showErrorToast(e)
        }
    }
}
