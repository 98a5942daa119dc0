/*
 * Runs a share login. start builds a resume chain for recoverable responses and an exception
 * chain. It then feeds them, the token-wrapped observable from ShareLoginFunction, the callback, a
 * monitor and a face-collection service to ObservableLoader. callNewShareLogin builds the user-API
 * call from the request's field map, the first string it receives and the request's own value.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.exception.monitor.UserCallbacks;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.exception.DefaultExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.FragmentExceptionHandler;
import com.meituan.passport.handler.resume.AccountRequests;
import com.meituan.passport.handler.resume.BindPhoneHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.StringParamRequest;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.FaceCollectHelper;
import com.meituan.passport.utils.RequestUtils;

public class ShareLoginService extends BaseRequestService<StringParamRequest, User> {

  /**
   * Handed to AccountRequests as its fourth argument, next to an empty phone number and code 600.
   */
  private String token;

  @Override
  protected void start() {
    FragmentActivity fragmentActivity = getActivity();
    // With no live activity, nothing is sent and no callback fires.
    if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
      // The chain holds AccountRequests, BindPhoneHandler, a CallbackResumeHandler with both
      // callbacks, and an IdentifyConfirmHandler built without any phone details.
      ErrorResumeHandler bindPhoneHandler =
          HandlerChain.create().add(new AccountRequests(fragmentActivity, "", 600, token))
              .add(new BindPhoneHandler(fragmentActivity))
              .add(new CallbackResumeHandler(fragmentActivity, getCallback(), getFallbackCallback()))
              .add(new IdentifyConfirmHandler(fragmentActivity))
              .build();
      // The exception chain pairs a FragmentExceptionHandler given code 600 with a
      // DefaultExceptionHandler, not the FragmentRetryHandler that the other services use.
      ExceptionHandler errorHandler =
          HandlerChain.create().add(
              new FragmentExceptionHandler(fragmentActivity, getConverter(), 600)).add(new
              DefaultExceptionHandler(fragmentActivity, getConverter())).build();
      rx.Observable observable = RequestUtils.requestWithToken(ShareLoginFunction.create(this));

      // The monitor is keyed by 400, while the handlers use 600; no loading text is set, unlike in
      // the account and SMS logins.
      ObservableLoader.create().setResumeHandler(bindPhoneHandler).setExceptionHandler(errorHandler)
          .setFragmentManager(fragmentActivity.getSupportFragmentManager()).setObservable(observable).setCallback(
          getCallback()).setMonitor(UserCallbacks.createIntCallback(400)).setFaceCollectService(FaceCollectHelper
          .createFaceCollectService(fragmentActivity, getFallbackCallback())).start();
    }
  }

  /**
   * Only the first string is forwarded; the API's third argument is the current value of
   * request.value.
   */
  rx.Observable callNewShareLogin(String newServerEncryptedPsw, String newServerPubKeyVersion) {

    return ApiHelper.getUserApi().newShareLogin(request.getFieldMap(), newServerEncryptedPsw,
        request.value.getValue());
  }

}
