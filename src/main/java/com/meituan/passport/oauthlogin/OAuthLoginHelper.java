/*
 * Finishes an OAuth login after the OAuth activity returns. handleActivityResult remembers the
 * fragment and source page, then on success parses the response and has startThirdLogin send a
 * login request through OAuthLoginService. On cancel it shows the parsed error message as a toast.
 * A successful login comes back through OAuthLoginCallback to onThirdLoginSuccess, which navigates
 * and records tracking and monitoring. Failures go to an inline handler that tracks and reports
 * them. Every later step reads the stored fields, so handleActivityResult must run first.
 */
package com.meituan.passport.oauthlogin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.passport.AppDebug;
import com.meituan.passport.LoginRiskConfig;
import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyeyeModuleFactory;
import com.meituan.passport.exception.skyeyemonitor.module.OAuthMonitorModule;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.oauthlogin.service.OAuthLoginService;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.GenericParamRequest;
import com.meituan.passport.utils.FaceUtil;
import com.meituan.passport.utils.LoginNavigator;
import com.meituan.passport.utils.OAuthTracker;
import com.meituan.passport.utils.ToastUtils;
import com.sankuai.meituan.android.ui.widget.DialogHandle;

import java.util.Map;

public class OAuthLoginHelper {
    /**
     * These fields are set by handleActivityResult and read later by the error handler and
     * onThirdLoginSuccess. A null fragment returns early and leaves them unchanged.
     */
    private Fragment fragment;
    private String fromPage;

    public void handleActivityResult(Fragment fragment, String fromPage, int requestCode, int resultCode, Intent data) {
        if (fragment == null) {
            return;
        }
        this.fragment = fragment;
        this.fromPage = fromPage;
        OAuthResponse result;
        DialogHandle dialogHandle;
        String errorMsg;
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Results with request code 1 are
        // handled, and any other combination is ignored. A null parse result ends the flow without
        // a login request.
        if (requestCode == 1 && resultCode == -1) {
            result = OAuthResultParser.getInstance().parseResult(data);
            if (result != null) {
                if (AppDebug.isDebug()) {
                    System.out.println("OAuthFragment:onActivityResult:success  result is not null");
                }
                startThirdLogin(result);
            } else if (AppDebug.isDebug()) {
                System.out.println("OAuthFragment:onActivityResult:success  result is null");
            }
        } else if (requestCode == 1 && resultCode == 0) {
            if (AppDebug.isDebug()) {
                System.out.println("OAuthFragment:onActivityResult:cancel");
            }
            errorMsg = OAuthResultParser.getInstance().parseErrorMessage(data);
            // The toast appears only when the parsed message is non-empty and makeActivityToast
            // returns a handle.
            if (!TextUtils.isEmpty(errorMsg) && (dialogHandle = ToastUtils.makeActivityToast(fragment.getActivity(), errorMsg)) != null) {
                dialogHandle.show();
            }
        }
    }

    private void startThirdLogin(OAuthResponse result) {
        OAuthLoginService service = new OAuthLoginService();
        service.setActivity(this.fragment.getActivity());
        service.setSuccessCallback(OAuthLoginCallback.create(this, result));
        service.setErrorHandler(new ApiExceptionHandler() {
            @Override // com.meituan.passport.converter.ApiExceptionHandler
            public boolean handleException(ApiException e, boolean needHideLoading) {
                OAuthMonitorModule monitorModule;
                // Codes 401 to 405 inclusive are not tracked: for example, 402 skips
                // trackLoginError while 500 is tracked.
                if (e != null && (e.code < 401 || e.code > 405)) {
                    OAuthTracker.getInstance().trackLoginError(OAuthLoginHelper.this.fragment.getActivity(), OAuthLoginHelper.this.fromPage, result.type, e.code);
                }
                // Every code except 101144 is reported as a monitoring failure, and the handler
                // returns true in all cases.
                if (e.code != 101144) {
                    monitorModule = (OAuthMonitorModule) SkyeyeModuleFactory.getInstance().createModule("oauth_login_binded");
                    monitorModule.reportFailure(e);
                }
                return true;
            }
        });
        service.setFromPage(this.fromPage);
        // The request wraps whatever ClickActionFactory.create builds from the OAuth response.
        service.setRequest(new GenericParamRequest(ClickActionFactory.create(result)));
        service.setFaceCallback(FaceUtil.getFaceCollectCallback(this.fragment.getView()));
        // All setters run before start, so the service has its activity, callbacks, page, request
        // and face callback when it sends.
        service.start();
    }

    void onThirdLoginSuccess(OAuthResponse result, User user) {
        if (this.fragment.isAdded()) {
            if (AppDebug.isDebug()) {
                System.out.println("OAuthFragment:doSendThirdLoginRequest success:OAuthFragment isAdded()=true");
            }
            // LoginRiskConfig.isEnabled() ^ true is the negation of the flag, so the last argument
            // is true when risk config is disabled.
            LoginNavigator.handleLoginSuccess(user, this.fragment.getActivity(), 300, LoginRiskConfig.isEnabled() ^ true);
        } else if (AppDebug.isDebug()) {
            System.out.println("OAuthFragment:doSendThirdLoginRequest success:OAuthFragment isAdded()=false");
        }
        // Tracking and the success report run whether or not the fragment is still added. Only
        // navigation depends on isAdded.
        OAuthTracker.getInstance().trackLoginSuccess(this.fragment.getActivity(), this.fromPage, result.type, 1);
        ((OAuthMonitorModule) SkyeyeModuleFactory.getInstance().createModule("oauth_login_binded")).reportSuccess((Map) null);
    }
}
