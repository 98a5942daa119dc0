/*
 * Bridges a web page's call to a native third-party authorization. exec takes the host activity,
 * builds the AuthPresenter for authType, registers itself as the shared listener and attaches the
 * presenter, and the activity's results are forwarded to that presenter. onSuccess, onFailure and
 * onProgress each clear the shared listener before reporting, and the outcome goes to
 * doOAuthSuccess or doOAuthFail. Subclasses supply the platform's two type values and decide what
 * becomes of the OAuthResponse, and the page is answered through BaseJsHandler's callbacks.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory;
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListener;
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListenerHolder;
import com.zallerex.mobikeapp.passport.presenter.auth.AuthPresenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A page's call that first authorizes the user at a third-party platform, through the app's
 * authorization of that platform: its answer (token and open id) goes to doOAuthSuccess, a
 * failure or cancel to doOAuthFail.
 */
public abstract class OAuthBaseJSHandler extends BaseJsHandler implements AuthListener {
    private AuthPresenter auth;
    /**
     * Set only in exec and handed to doOAuthSuccess; it stays null when exec returned early.
     */
    private FragmentActivity activity;

    /** The platform's type at {@link AuthFactory}. */
    protected abstract int authType();

    /** The platform's name in the OAuth answer. */
    protected abstract String oauthType();

    public abstract String getSignature();

    @Override
    public void exec() {
        // Authorization needs a FragmentActivity host. Without one, as with a page that has no
        // activity, the page gets an error at once and no listener is registered.
        Activity host = jsHost() == null ? null : jsHost().getActivity();
        if (!(host instanceof FragmentActivity)) {
            doOAuthFail("no page to authorize from");
            return;
        }
        activity = (FragmentActivity) host;
        auth = new AuthFactory().createAuth(activity, authType());
        // Registered before attach, so any answer produced once attach starts already finds this
        // handler.
        AuthListenerHolder.INSTANCE.setListener(this);
        auth.attach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (auth != null) {
            // The presenter gets every result the page host passes here; before exec it is null
            // and results are only passed to the base class.
            auth.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(int presenterId, int transNo, Map<String, String> message) {
        AuthListenerHolder.INSTANCE.setListener(null);
        OAuthResponse response = new OAuthResponse();
        response.type = oauthType();
        // A key missing from the message leaves its field null; nothing is checked before the
        // answer is passed on.
        response.accessToken = message.get("access_token");
        response.openId = message.get("openid");
        response.unionId = message.get("unionid");
        doOAuthSuccess(activity, response);
    }

    @Override
    public void onFailure(int presenterId, int errorCode, Throwable throwable) {
        AuthListenerHolder.INSTANCE.setListener(null);
        // A null throwable or message falls back to a fixed text, so the page always gets a
        // non-null error message.
        doOAuthFail(throwable == null || throwable.getMessage() == null ? "authorization failed" : throwable.getMessage());
    }

    /**
     * The platforms report a cancel by the user as progress -1 (QQ) or 0 (WeChat).
     */
    @Override
    public void onProgress(int total, int current) {
        // Any progress report ends the flow as a cancel, whatever total and current are.
        AuthListenerHolder.INSTANCE.setListener(null);
        doOAuthFail("authorization cancelled");
    }

    /**
     * The page is not told that the platform's authorization page opened.
     */
    @Override
    public void onStatusChanged(int status) {
    }

    /**
     * The platform's session is not kept once its answer is handed on.
     */
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResponse oAuthResponse) {
        // auth is null when exec returned early, and then release is skipped.
        if (auth != null) {
            auth.release();
        }
    }

    protected void doOAuthFail(String message) {
        // The page learns of a failure only through this message; no OAuthResponse is built.
        jsCallbackErrorMsg(message);
    }

    /**
     * Answers the page with a success carrying the message and its value.
     */
    protected void doJsStatusCallback(String message, Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put("message", message);
            // String.valueOf means the page always receives a string: 42 becomes "42" and null
            // becomes "null".
            result.put("data", String.valueOf(value));
        } catch (JSONException ignored) {
        }
        // put throws only for a null key or a non-finite number, so with fixed keys and string
        // values the result always carries both entries.
        jsCallback(result);
    }
}
