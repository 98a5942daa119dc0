/*
 * ApiException for a cancelled unlock, with the fixed message "unlock cancel" and null as second
 * argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockCancelByUserException extends ApiException {
   public UnlockCancelByUserException() {
      super("unlock cancel", null);
   }
}
