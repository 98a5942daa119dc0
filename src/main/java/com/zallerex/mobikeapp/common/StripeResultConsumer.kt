/*
 * Success handler that accepts a CommonBaseResponse, or null, and discards it without reading any
 * field.
 */
package com.zallerex.mobikeapp.common

import com.zallerex.mobikeapp.data.CommonBaseResponse
import io.reactivex.functions.Consumer

object StripeResultConsumer : Consumer<CommonBaseResponse> {
  override fun accept(t: CommonBaseResponse?) {
    ignoreResponse(t)
  }

  private fun ignoreResponse(t: CommonBaseResponse?) {
    // the response needs no handling
  }

}
