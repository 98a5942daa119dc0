// Stand-in for the QQ sign-in SDK: no QQ client is on this device, so a sign-in is refused.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The error the SDK gives when the QQ client cannot be started. */
    public static final int ERROR_NO_CLIENT = -6;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Would start the QQ client's sign-in page; there is none here, so the listener hears an
     * error at once.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed", scope));
        }
        return ERROR_NO_CLIENT;
    }

    /**
     * Hands the sign-in page's answer (the extra "key_response", a JSON object) to the listener;
     * a cancelled page is a cancel.
     */
    /** Would hand the share to the QQ client; there is none here, so the listener hears an error. */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed", null));
        }
    }

    /** Like {@link #shareToQQ}, for Qzone. */
    public void shareToQzone(Activity activity, android.os.Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    /**
     * The request code is not checked, so any result with a listener is handled and true is
     * returned; the real SDK handles only its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode == Activity.RESULT_CANCELED || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Expiry is not checked, unlike the real SDK, which also treats a token past its expiry as
     * invalid.
     */
    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = null;
    }
}
