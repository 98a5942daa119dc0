/*
 * ApiException for a stuck lock that blocks the riding state, with a fixed message and null second
 * argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockLockStuckException extends ApiException {
   public UnlockLockStuckException() {
      super("Lock stuck, cannot start riding state", null);
   }
}
