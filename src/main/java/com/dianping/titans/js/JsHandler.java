package com.dianping.titans.js;

/**
 * A bridge handler whose answer comes as a typed result, from the app or from its own work.
 */
public interface JsHandler<T> extends com.dianping.titans.js.jshandler.JsHandler, ResultCallback<T> {
}
