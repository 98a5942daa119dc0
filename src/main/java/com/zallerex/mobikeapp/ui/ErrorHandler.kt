package com.zallerex.mobikeapp.ui

import com.zallerex.android.resources
import com.zallerex.common.util.HttpStatusCodeException
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.model.R
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.common.GloballyInterceptedException
import java.io.IOException
import timber.log.Timber

object ErrorHandler {

/**
 * Get error message from an error.
 *
 * @param exception Error to handle.
 * @return Processed error message, maybe null if any of error message is not available.
 */
@JvmStatic
@JvmOverloads
fun getErrorMessage(exception: Throwable, forceApiMessage: Boolean = false): String? {
    var errorMessage: String? = null

    // Such errors are already handled elsewhere, so no message is produced and the result stays
    // null.
    if (exception is GloballyInterceptedException) {
        // Do nothing.
    } else if (exception is HttpStatusCodeException) {
        errorMessage = resources.getString(R.string.zallerex_service_unavailable)!!
    } else if (exception is ApiStatusCodeException) {
        // Server-side API errors show the generic unavailable text, unless forceApiMessage asks
        // for the server's own message.
        if (!forceApiMessage && exception.isServerError()) {
            errorMessage = resources.getString(R.string.zallerex_service_unavailable)!!
        } else {
            errorMessage = exception.apiMessage
            // An empty or missing apiMessage counts as no message, so callers receive null instead
            // of a blank toast.
            if (errorMessage?.isEmpty() ?: true) {
                errorMessage = null
            }
        }
    } else if (exception is IOException) {
        errorMessage = resources.getString(R.string.zallerex_network_connect_timeout)!!
    }

    return errorMessage
}

/**
 * Show a common error bubble from an error.
 *
 * @param exception Error to handle.
 * @return Whether the error bubble is successfully shown.
 */
@JvmStatic
fun showErrorToast(exception: Throwable): Boolean {
    return showErrorToast(exception, false)
}

/**
 * Show a common error bubble from an error.
 *
 * @param exception Error to handle.
 * @return Whether the error bubble is successfully shown.
 */
@JvmStatic
fun showErrorToast(exception: Throwable, forceApiMessage: Boolean): Boolean {

    // Intercepted exceptions count as handled even though nothing is shown. A null message returns
    // false so the caller can fall back.
    var handled = true

    if (exception is GloballyInterceptedException) {
        // Do nothing.
    } else {
        val errorMessage = getErrorMessage(exception, forceApiMessage)
        if (errorMessage != null) {
            showToast(errorMessage)
        } else {
            handled = false
        }
    }

    return handled
}

/**
 * Handle error by showing an toast bubble, maybe using ApiStatusCodeException.apiMessage as message text.
 */
@JvmStatic
val showMessageAction: (Throwable) -> Any? = { it: Throwable ->
    if (it is ApiStatusCodeException) {
        // A null apiMessage shows nothing and the lambda returns null; otherwise it returns the
        // message string.
        it.apiMessage?.apply {
            showToast(this)
        }
    } else {
        Unit
    }
}

/**
 * Ignore all errors. Do nothing.
 */
@JvmStatic
val ignoreAction: (Throwable) -> Unit = { _: Throwable -> }
}

/**
 * Logs an error of a request whose failure the user is not told of.
 */
val logApiErrorSilently: (Throwable) -> Unit = { Timber.w(it) }
