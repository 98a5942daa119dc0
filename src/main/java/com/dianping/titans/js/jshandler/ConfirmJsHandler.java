/*
 * Shows a non-cancelable native confirm dialog whose title, message and button labels come from
 * the script arguments, then reports which button was pressed. The result is sent back through
 * jsCallback as a "ret" boolean. The call fails straight away if the host activity is no longer
 * alive.
 */
package com.dianping.titans.js.jshandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmJsHandler extends BaseJsHandler {
    public int jsHandlerType() {
        return 1;
    }

    public void exec() {
        // A dialog needs a live activity window, so the request is rejected with -1 before any
        // argument is read.
        if (!jsHost().isActivityAlive()) {
            jsCallbackError(-1, "internal error");
            return;
        }
        try {
            final String message = jsBean().argsJson.optString("message");
            final String title = jsBean().argsJson.optString("title");
            final String okButton = jsBean().argsJson.optString("okButton");
            String cancelButton = jsBean().argsJson.optString("cancelButton");
            AlertDialog.Builder builder = new AlertDialog.Builder(jsHost().getActivity());
            // optString returns an empty string for a missing key, so an absent title leaves the
            // dialog without a title bar.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // Empty button labels fall back to the app's string resources. OK reports ret true and
            // cancel reports ret false, so the script always gets exactly one answer per tap.
            builder.setMessage(message).setPositiveButton(TextUtils.isEmpty(okButton) ? jsHost().getContext().getString(R.string.knb_sure) : okButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("ret", true);
                    } catch (JSONException e) {
                    }
                    ConfirmJsHandler.this.jsCallback(resultJson);
                }
            }).setNegativeButton(TextUtils.isEmpty(cancelButton) ? jsHost().getContext().getString(R.string.cancel) : cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("ret", false);
                    } catch (JSONException e) {
                    }
                    ConfirmJsHandler.this.jsCallback(resultJson);
                }
            });
            // Back and outside taps are disabled, which forces the user through one of the two
            // buttons and therefore through a callback.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
        }
    }
}
