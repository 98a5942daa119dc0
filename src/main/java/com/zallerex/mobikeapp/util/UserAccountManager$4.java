/*
 * HTTP handler for an account request. It parses the JSON body, passes account data to the manager
 * and then to the callback, or reports an error code. The failure paths are a non-zero server code
 * or no data, an unparsable body, and a transport failure.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.android.ResourcesKt;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.data.I18AccountDataInfo;
import com.zallerex.mobikeapp.model.R;

import okhttp3.Headers;

class UserAccountManager$4 extends StringHttpHandler {
    final UserAccountManager manager;
    final UserAccountManager.AccountCallback callback;

    UserAccountManager$4(UserAccountManager manager, UserAccountManager.AccountCallback accountCallback) {
        this.manager = manager;
        this.callback = accountCallback;
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, String responseString) {
        I18AccountDataInfo info = JsonUtils.fromJson(responseString, I18AccountDataInfo.class);
        if (info != null) {
            if (info.code == 0 && info.data != null) {
                // The data goes to the manager's native handler before the callback runs.
                UserAccountManager.access$3400(this.manager, info.data);
                if (this.callback != null) {
                    this.callback.onAccountLoaded(info.data);
                }
            } else if (this.callback != null) {
                // A non-zero code, or code 0 without data, forwards the server's own code and
                // message.
                this.callback.onError(info.code, info.message);
            }
        } else if (this.callback != null) {
            // An unparsable body is reported as 200 with a service-unavailable string from
            // resources.
            this.callback.onError(200, ResourcesKt.getAppString(R.string.zallerex_service_unavailable));
        }
    }

    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
        // Transport failures report 502 with an empty message, the same code the observers use for
        // non-API errors.
        if (this.callback != null) {
            this.callback.onError(502, "");
        }
    }
}
