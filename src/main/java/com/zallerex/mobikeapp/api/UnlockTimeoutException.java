/*
 * ApiException for an unlock that timed out, with the message "Unlock timeout" and null second
 * argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockTimeoutException extends ApiException {
   public UnlockTimeoutException() {
      super("Unlock timeout", null);
   }
}
