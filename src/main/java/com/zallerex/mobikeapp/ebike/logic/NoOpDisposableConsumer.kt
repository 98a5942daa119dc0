package com.zallerex.mobikeapp.ebike.logic

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object NoOpDisposableConsumer : Consumer<Disposable> {

	/**
	 * Null disposables are ignored; the callback does nothing else.
	 */
	override fun accept(p0: Disposable?) {
		p0?.let { consume(it) }
	}

	private fun consume(p0: Disposable) {
		// No operation
	}
}
