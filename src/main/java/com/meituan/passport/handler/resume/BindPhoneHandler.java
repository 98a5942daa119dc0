/*
 * Resumes a failed request whose ApiException has code 101155 by reading a ticket from the
 * exception's JSON data and launching the bind-phone activity for result with request code 11.
 * Every other case re-emits the original exception, so the next handler in the chain can try it.
 * The optional oauthType and currentPage strings are only copied into the launch intent as extras
 * and may be null when the one-argument constructor is used.
 */
package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.pojo.User;

public class BindPhoneHandler extends ErrorResumeHandler<User> {

    private String oauthType;
    private String currentPage;

    public BindPhoneHandler(FragmentActivity activity) {
        super(activity);
    }

    public BindPhoneHandler(final FragmentActivity activity, final String oauthType, final String currentPage) {
        super(activity);
        this.oauthType = oauthType;
        this.currentPage = currentPage;
    }

    @Override
    public rx.Observable<User> handleApiException(final ApiException exception, FragmentActivity activity) {
        // Only code 101155 with non-empty data is handled; anything else passes on unchanged.
        if (exception.code != 101155 || TextUtils.isEmpty(exception.data)) {
            return rx.Observable.error(exception);
        }
        ExceptionMonitor.getInstance().report(exception);
        // Malformed JSON, or a top level that is not an object, throws here instead of becoming an
        // error observable.
        final JsonObject data = new JsonParser().parse(exception.data).getAsJsonObject();
        if (!data.has("ticket")) {
            return rx.Observable.error(exception);
        }
        final String ticket = data.get("ticket").getAsString();
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(ticket)) {
            Intent intent = new Intent("com.meituan.android.intent.action.passport_bind_phone");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("ticket", ticket);
            intent.putExtra("oauthType", this.oauthType);
            intent.putExtra("currentPage", this.currentPage);
            // Without a matching activity, startActivityForResult would throw, so that case
            // re-emits the error instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 11);
                // Success here ends the stream with an empty rx.Observable; the bound
                // user arrives through the activity result (request code 11), not through this
                // observable.
                return rx.Observable.empty();
            }
        }
        return rx.Observable.error(exception);
    }
}
