/*
 * Called on every getValue of an unlocked ClickActionFactory, so it may run many times.
 */
package com.meituan.passport.clickaction;

/**
 * A source of a request parameter, read when the request is sent.
 */
public interface ParamProvider<T> {
    T getParam();
}
