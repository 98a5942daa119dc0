/*
 * Lets MobileIndexFragment act as a request's ApiExceptionHandler. handleException passes the
 * exception and flag to onRequestError and returns that method's boolean, so the fragment alone
 * decides the result.
 */
package com.meituan.passport.login.fragment;

import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.exception.ApiException;

final class MobileIndexErrorHandler implements ApiExceptionHandler {
    private final MobileIndexFragment fragment;

    private MobileIndexErrorHandler(MobileIndexFragment fragment){
        this.fragment = fragment;
    }

    public static ApiExceptionHandler create(MobileIndexFragment fragment) {
        return new MobileIndexErrorHandler(fragment);
    }

    @Override
    public boolean handleException(ApiException e, boolean z){
        return fragment.onRequestError(e, z);
    }
}
