package com.zallerex.mobikeapp.common

import io.reactivex.functions.Consumer

object NotiInfoErrorConsumer : Consumer<Throwable> {
  /**
   * Failures of the popup request are dropped, so no error reaches the user.
   */
  override fun accept(t: Throwable?) {
    ignoreError(t)
  }

  private fun ignoreError(t: Throwable?) {
    // a failed popup request is silently ignored
  }
}
