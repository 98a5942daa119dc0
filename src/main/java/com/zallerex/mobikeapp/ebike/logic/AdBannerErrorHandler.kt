/*
 * Error consumer for the banner's ad subscription: it logs each non-null error at debug level and
 * forwards it to the shared ignore action.
 */
package com.zallerex.mobikeapp.ebike.logic

import com.zallerex.mobikeapp.ui.ErrorHandler
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * 解锁Banner
 */
internal object AdBannerErrorHandler : Consumer<Throwable> {
	override fun accept(error: Throwable?) {
		error?.let { reportError(it) }
	}

	private fun reportError(it: Throwable) {
		Timber.d(it)
		ErrorHandler.ignoreAction.invoke(it)
	}
}
