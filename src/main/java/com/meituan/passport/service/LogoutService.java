/*
 * Reports a logout. start wraps LogoutFunction in requestWithToken and hands the observable, an
 * activity error handler and the callback to ObservableLoader. callReportLogoutInfo sends the two
 * strings it receives, followed by the request's field map, to the user API.
 */
package com.meituan.passport.service;

import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.UnionIdRequest;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.RequestUtils;

public class LogoutService extends BaseRequestService<UnionIdRequest, Result> {
    @Override
    protected void start() {
        rx.Observable observable = RequestUtils.requestWithToken(LogoutFunction.create(this));

        ObservableLoader.create().setObservable(observable).setExceptionHandler(buildActivityErrorHandler(getActivity()))
                .setCallback(getCallback()).start();

    }

    rx.Observable callReportLogoutInfo(String newServerEncryptedPsw, String newServerPubKeyVersion) {
        return ApiHelper.getUserApi().reportLogoutInfo(newServerEncryptedPsw, newServerPubKeyVersion, request.getFieldMap());
    }
}
