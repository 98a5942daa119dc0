/*
 * Called by DefaultExceptionHandler and FragmentExceptionHandler before they show a toast; both
 * always pass true as needHideLoading.
 */
package com.meituan.passport.converter;

import com.meituan.passport.exception.ApiException;

/**
 * Gets the first look at an error answer of the passport server; returns true when it has
 * handled it, so the default handling is skipped.
 */
public interface ApiExceptionHandler {
    boolean handleException(ApiException e, boolean needHideLoading);
}
