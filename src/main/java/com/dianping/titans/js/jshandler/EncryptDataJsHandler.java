/*
 * Encrypts a string for a script with either RSA or AES, using the key, data and type it supplies.
 * Missing arguments are rejected synchronously. The actual encryption runs inside
 * KnbEnvironment.execute, and the result comes back as {"data": ciphertext}.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KnbEnvironment;
import com.sankuai.titans.CryptoUtils;

import org.json.JSONObject;

public class EncryptDataJsHandler extends BaseJsHandler {
    public void exec() {
        // The arguments are checked in order (whole object, key, data, type), and only the first
        // missing one is reported.
        if (jsBean().argsJson == null) {
            jsCallbackErrorMsg("no argsJson");
            return;
        }
        final String key = jsBean().argsJson.optString("key");
        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("no key");
            return;
        }
        final String data = jsBean().argsJson.optString("data");
        if (TextUtils.isEmpty(data)) {
            jsCallbackErrorMsg("no data");
            return;
        }
        final String type = jsBean().argsJson.optString("type");
        if (TextUtils.isEmpty(type)) {
            jsCallbackErrorMsg("no type");
            return;
        }
        // The final locals captured here are what the runnable reads, so the callback arrives
        // later from wherever execute runs the task.
        KnbEnvironment.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    String result;
                    // The type match is exact and case-sensitive: "RSA" or "AES" succeeds, while
                    // "rsa" takes the illegal-type branch.
                    if (TextUtils.equals("RSA", type)) {
                        result = CryptoUtils.rsaEncrypt(data, key);
                    } else if (TextUtils.equals("AES", type)) {
                        result = CryptoUtils.aesEncrypt(data, key);
                    } else {
                        EncryptDataJsHandler.this.jsCallbackErrorMsg("illegal type = ".concat(String.valueOf(type)));
                        return;
                    }
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("data", result);
                    EncryptDataJsHandler.this.jsCallback(jSONObject);
                } catch (Exception e) {
                    // Any failure in CryptoUtils is passed to the script as its exception message.
                    EncryptDataJsHandler.this.jsCallbackErrorMsg(e.getMessage());
                }
            }
        });
    }
}
