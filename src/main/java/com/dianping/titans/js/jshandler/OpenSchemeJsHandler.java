package com.dianping.titans.js.jshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the page's "url" (any scheme) in the app that handles it.
 */
public class OpenSchemeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        if (TextUtils.isEmpty(url)) {
            jsCallbackErrorMsg("no url");
            return;
        }
        Activity activity = jsHost().getActivity();
        Context context = activity != null ? activity : jsHost().getContext();
        if (context == null) {
            jsCallbackErrorMsg("no context");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            jsCallback();
        } catch (Exception e) {
            jsCallbackErrorMsg("can't open " + url);
        }
    }

    @Override
    public int jsHandlerType() {
        return TYPE_NATIVE;
    }
}
