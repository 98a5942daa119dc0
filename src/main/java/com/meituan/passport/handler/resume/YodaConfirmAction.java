/*
 * Packs the arguments a YodaConfirmHandler needs into an RxJava Action1, so a later emission can
 * complete the confirmation. Calling it with a value forwards the captured api, request key,
 * confirm data, request token and activity, plus that value cast to String, to
 * handler.onConfirmed.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.YodaConfirmData;

final class YodaConfirmAction implements rx.functions.Action1 {

    private final YodaConfirmHandler handler;

    private final AccountApi api;

    private final String requestKey;

    private final YodaConfirmData confirmData;

    private final String requestToken;

    /**
     * The activity is held strongly for as long as the action lives, unlike the weak reference
     * ErrorResumeHandler keeps.
     */
    private final FragmentActivity activity;

    private YodaConfirmAction(final YodaConfirmHandler handler, final AccountApi api, final String requestKey,
            final YodaConfirmData confirmData, final String requestToken, final FragmentActivity activity) {
        this.handler = handler;
        this.api = api;
        this.requestKey = requestKey;
        this.confirmData = confirmData;
        this.requestToken = requestToken;
        this.activity = activity;
    }

    public static rx.functions.Action1 of(final YodaConfirmHandler handler, final AccountApi api,
            final String requestKey, final YodaConfirmData confirmData, final String requestToken,
            final FragmentActivity activity) {
        return new YodaConfirmAction(handler, api, requestKey, confirmData, requestToken, activity);
    }

    @Override
    public void call(Object data) {
        handler.onConfirmed(api, requestKey, confirmData, requestToken, activity, (String) data);
    }
}
