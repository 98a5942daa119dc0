/*
 * Subscription hook that does nothing with the Disposable it receives. The banner's ad fetch
 * passes it to doOnSubscribe.
 */
package com.zallerex.mobikeapp.ebike.logic

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object NoOpDisposableConsumer : Consumer<Disposable> {

	override fun accept(disposable: Disposable?) {
		disposable?.let { consume(it) }
	}

	private fun consume(disposable: Disposable) {
		// No operation
	}
}
