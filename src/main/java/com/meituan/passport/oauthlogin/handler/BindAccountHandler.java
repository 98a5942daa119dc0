/*
 * Resumes a bind request's error stream when the server reports a bind conflict.
 * handleApiException passes most errors on unchanged, but for code 101147 with a live activity it
 * reports the error, shows a two-button warning dialog and returns cancelSubject, so the stream
 * waits on the user. Cancel pushes an error into that subject. Confirm starts a separate
 * BindRequest, whose outcome goes to the stored callback and error handler.
 */
package com.meituan.passport.oauthlogin.handler;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.converter.ResultCallback;
import com.meituan.passport.dialogs.WarningDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.oauthlogin.R;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.oauthlogin.service.BindRequest;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.request.GenericParamRequest;

import rx.Observable;

public class BindAccountHandler extends ErrorResumeHandler<BindStatus> {
    private GenericParamRequest<OAuthResponse> bindRequest;
    private ResultCallback<BindStatus> bindCallback;
    private ApiExceptionHandler errorCallback;
    /**
     * There is one subject per handler, and it receives only the cancel error. Once it has
     * errored, later subscribers get that same error at once, and the confirm path never emits
     * through it.
     */
    private rx.subjects.PublishSubject<BindStatus> cancelSubject = rx.subjects.PublishSubject.create();

    public BindAccountHandler(FragmentActivity activity, GenericParamRequest<OAuthResponse> bindRequest2, ResultCallback<BindStatus> bindCallback2, ApiExceptionHandler errorCallback2) {
        super(activity);
        this.bindRequest = bindRequest2;
        this.bindCallback = bindCallback2;
        this.errorCallback = errorCallback2;
    }

    @Override // com.meituan.passport.handler.resume.ErrorResumeHandler
    public Observable<BindStatus> handleApiException(ApiException e, FragmentActivity activity) {
        // A null or finishing activity cannot host the dialog, so even a 101147 is returned as a
        // plain error, as is any other code.
        if (activity == null || activity.isFinishing() || e.code != 101147) {
            return Observable.error(e);
        }
        ExceptionMonitor.getInstance().report(e);
        showBindConflictDialog(e.getMessage(), activity);
        // Returning the subject instead of an error keeps the stream open until the user picks an
        // option in the dialog.
        return this.cancelSubject;
    }

    private void showBindConflictDialog(String msg, FragmentActivity activity) {
        WarningDialog.Builder.create().setMessage(msg).setCancelText(activity.getString(R.string.passport_bind_cancel)).setCancelListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Code 4 marks the user's cancellation, ending the waiting stream with an error.
                BindAccountHandler.this.cancelSubject.onError(new ApiException("", 4, ""));
            }
        }).setConfirmText(activity.getString(R.string.passport_bind_current_account)).setConfirmListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                BindAccountHandler.this.startBindOAuth(activity);
            }
        }).setStyle(2).build().show(activity.getSupportFragmentManager(), "tips");
    }

    private void startBindOAuth(FragmentActivity activity) {
        BindRequest bindRequest2 = new BindRequest();
        bindRequest2.setActivity(activity);
        bindRequest2.setErrorHandler(this.errorCallback);
        bindRequest2.setSuccessCallback(this.bindCallback);
        bindRequest2.setRequest(this.bindRequest);
        bindRequest2.start();
    }
}
