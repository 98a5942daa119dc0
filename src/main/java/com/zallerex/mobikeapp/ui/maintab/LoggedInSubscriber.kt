/*
 * Singleton RxJava consumer that hands each Boolean it receives to a private handler.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Consumer

object LoggedInSubscriber : Consumer<Boolean> {
    override fun accept(t: Boolean) = handleResult(t)
    private fun handleResult(result: Boolean) {}
}
