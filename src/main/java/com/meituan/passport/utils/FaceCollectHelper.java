/*
 * Builds the network service that shows face collection, wired to an activity, a fallback callback
 * and a converter that sends API failures to login.
 */
package com.meituan.passport.utils;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.NetWorkServiceFactory;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.service.BaseRequestService;
import com.meituan.passport.service.NetWorkServiceType;

public class FaceCollectHelper {

    /**
     * Returns null and creates nothing when callback is null; otherwise it takes a new service
     * from the shared factory and casts it, so the factory must return a BaseRequestService for
     * this type.
     */
    public static  BaseRequestService createFaceCollectService(final FragmentActivity activity, ResultCallback2 callback) {
        if (callback == null) {
            return null;
        }

        final BaseRequestService faceCollectService = (BaseRequestService) NetWorkServiceFactory.getInstance().create(NetWorkServiceType.TYPE_FACE_COLLECT_SHOW);
        faceCollectService.setActivity(activity);
        faceCollectService.setFallbackCallback(callback);
        faceCollectService.setConverter(new ApiExceptionHandler() {

            @Override
            public boolean handleException(ApiException e, boolean canRetry) {
                LoginNavigator.startLogin(activity);
                return false;
            }
        });

        return faceCollectService;
    }

}
