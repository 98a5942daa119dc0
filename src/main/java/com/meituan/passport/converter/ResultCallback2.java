package com.meituan.passport.converter;

/**
 * The request services' name for a {@link ResultCallback}.
 */
public interface ResultCallback2<T> extends ResultCallback<T> {
}
