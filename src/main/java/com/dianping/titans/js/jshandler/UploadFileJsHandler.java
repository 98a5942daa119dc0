/*
 * Uploads a file described by the page's arguments through FileUploader and reports the outcome to
 * the page. exec checks that arguments exist and name a file, then passes the whole argument
 * object to the uploader with a callback. The callback supplies the host's context when asked. It
 * turns a success or a failure into a JSON result sent through jsCallback.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.upload.FileUploader;
import com.sankuai.meituan.android.knb.upload.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        // Missing arguments give error 520, and a missing or empty fileName gives 521, so the
        // uploader only runs with a file name.
        if (jsBean().argsJson == null) {
            jsCallbackError(520, "require parameter");
            return;
        }
        String fileName = jsBean().argsJson.optString("fileName");
        if (TextUtils.isEmpty(fileName)) {
            jsCallbackError(521, "parameter error");
            return;
        }

        // Every argument field, not only fileName, goes to the uploader.
        FileUploader.upload(jsBean().argsJson, new UploadCallback() {
                    @Override
                    public Context getContext() {
                        // Reads the host when the uploader asks, not when exec runs.
                        return jsHost().getContext();
                    }

                    @Override
                    public void onUploadSuccess(String venusKey, String url, String venusToken,
                            int errorCode) {
                        // The success result holds status, url, venusToken and the uploader's
                        // errorCode.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "success");
                            jsonObject.put("url", url);
                            jsonObject.put("venusToken", venusToken);
                            jsonObject.put("errorCode", errorCode);
                        } catch (JSONException e) {
                            // A JSON error is printed only in debug mode. The result is still sent
                            // with the fields set before the error.
                            if (KnbManager.isDebugMode()) {
                                e.printStackTrace();
                            }
                        }
                        jsCallback(jsonObject);
                    }

                    @Override
                    public void onUploadFail(String errMsg, int errorCode, String serverMessage, int serverCode) {
                        // The failure result keeps the uploader's errorCode and errMsg apart from
                        // the server's serverCode and serverMessage.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "fail");
                            jsonObject.put("serverCode", serverCode);
                            jsonObject.put("serverMessage", serverMessage);
                            jsonObject.put("errorCode", errorCode);
                            jsonObject.put("errMsg", errMsg);
                        } catch (JSONException ignored) {}
                        jsCallback(jsonObject);
                    }
                });
    }

}
