/*
 * ApiException that carries the "choose anotherspock dialog" message and null as its second
 * argument.
 */
package com.zallerex.mobikeapp.api;

import com.zallerex.mobikeapp.net.common.ApiException;

public final class UnlockSpockOpenAnotherException extends ApiException {
   public UnlockSpockOpenAnotherException() {
      super("choose anotherspock dialog", null);
   }
}
