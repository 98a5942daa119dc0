/*
 * ApiException with a fixed no-body message and a null second constructor argument.
 */
package com.zallerex.mobikeapp.net.common;

public final class HttpNoneBodyException extends ApiException {
    public HttpNoneBodyException() {
        super("the response none body", null);
    }
}
