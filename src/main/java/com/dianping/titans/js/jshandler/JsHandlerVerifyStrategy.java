package com.dianping.titans.js.jshandler;

/**
 * Decides whether the page may make a call.
 */
public interface JsHandlerVerifyStrategy {
    boolean verify(JsHandler jsHandler);
}
