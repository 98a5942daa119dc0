/*
 * Error handler that discards any Throwable it receives, including null.
 */
package com.zallerex.mobikeapp.common

import io.reactivex.functions.Consumer

object StripeErrorConsumer : Consumer<Throwable> {
  override fun accept(t: Throwable?) {
    ignoreError(t)
  }

  private fun ignoreError(t: Throwable?) {
    // errors are ignored
  }

}
