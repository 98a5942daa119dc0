/*
 * ApiException with a fixed not-logged-in message that names code 250, and a null second argument.
 */
package com.zallerex.mobikeapp.net.common;

public final class NoLoginStateException extends ApiException {
    public NoLoginStateException() {
        super("APi error 250  user not login", null);
    }
}
