/*
 * ApiException raised when unlocking outside the city area is unsupported, with a fixed message
 * and null second argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockNotSupportOutOfCityAreaException extends ApiException {
   public UnlockNotSupportOutOfCityAreaException() {
      super("unlock not support out of city area", null);
   }
}
