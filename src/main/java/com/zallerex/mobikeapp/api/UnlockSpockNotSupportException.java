/*
 * ApiException signalling that unlock is not supported for this case, with a fixed message and
 * null second argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockSpockNotSupportException extends ApiException {
   public UnlockSpockNotSupportException() {
      super("unlock not support spock", null);
   }
}
