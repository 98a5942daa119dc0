/*
 * Handles ApiException code 101055 by showing UserPhoneBindedErrorFragment with the exception
 * message and letting the ResumeCallback turn the fragment's Integer result observable into the
 * replacement User stream.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.UserPhoneBindedErrorFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;

public class UserPhoneBindedHandler extends ErrorResumeHandler<User> {

    private ResumeCallback callback;

    public UserPhoneBindedHandler(FragmentActivity activity, ResumeCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public rx.Observable<User> handleApiException(final ApiException exception, FragmentActivity activity) {
        // Without a callback, nothing can map the dialog result, so the error passes on like any
        // other code.
        if (exception.code != 101055 || callback == null) {
            return rx.Observable.error(exception);
        }
        return callback
                .handlePhoneBindResult(UserPhoneBindedErrorFragment.show(exception.getMessage(), activity));
    }

    public static interface ResumeCallback {
        public rx.Observable<User> handlePhoneBindResult(rx.Observable<Integer> result);
    }
}
