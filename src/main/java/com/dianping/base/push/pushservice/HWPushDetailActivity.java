/*
 * Routes a tapped push notification to its target screen and always finishes itself. An oppopush
 * action rebuilds a dpmtpush URI from the detail extra, CLICK_NOTIFICATION reports the click and
 * forwards an embedded realIntent, and any other action uses the intent's data URI. For the URI
 * routes, the detail query parameter is parsed as JSON, its url is opened with ACTION_VIEW inside
 * this package, and a state 201 report goes to PushLogReporter. Errors are logged or swallowed, so
 * each path reaches finish.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.Set;

/**
 * 推送通知点击后打开的中转Activity
 */
public class HWPushDetailActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null unless the detail JSON yields a url; a null intent means the activity just
        // finishes.
        Intent intent = null;
        try {
            Intent i = getIntent();
            Uri data;
            // A null action throws at equals below; the outer catch absorbs it and the activity
            // finishes.
            String action = i.getAction();
            Log.d(HWPushDetailActivity.class.getSimpleName(), action);
            if (action.equals("dpmtpush.action.oppopush")) {
                Bundle bundle = i.getExtras();
                logExtras(bundle);
                Object obj = bundle.get("detail");
                String detail = obj.toString();
                // appendQueryParameter re-encodes the decoded detail, so getQueryParameter below
                // returns it as plain text again.
                data = new Uri.Builder()
                        .scheme("dpmtpush")
                        .appendPath("push")
                        .appendQueryParameter("detail", Uri.decode(detail))
                        .build();

            } else if (action.equals("com.dianping.dpmtpush.CLICK_NOTIFICATION")) {
                Intent realIntent = i.getParcelableExtra("realIntent");
                if (realIntent != null) {
                    try {
                        reportPushClick(this, 201, i.getStringExtra("jsonMsg"));
                        realIntent.setPackage(getPackageName());
                        // The forwarded intent is pinned to this package and stripped of URI grant
                        // flags. It is started only if it resolves to an exported activity, and
                        // any failure is swallowed.
                        realIntent.setFlags(realIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        ActivityInfo targetInfo = realIntent.resolveActivityInfo(getPackageManager(), 0);
                        if (targetInfo != null && targetInfo.exported) {
                            startActivity(realIntent);
                        }
                    } catch (Throwable e) {
                    }

                }
                finish();
                return;
            } else {
                data = i.getData();
            }

            Log.i(HWPushDetailActivity.class.getSimpleName(), data.toString());

            String detailStr = data.getQueryParameter("detail");
            if (!TextUtils.isEmpty(detailStr)) {
                JSONObject jsonObject = new JSONObject();
                Intent targetIntent = null;
                try {
                    // The payload may be wrapped one level, as {"detail":{"url":...}}; either form
                    // yields the inner object.
                    JSONObject jsondetail = new JSONObject(detailStr);
                    if (jsondetail.has("detail")) {
                        jsondetail = jsondetail.getJSONObject("detail");
                    }
                    // A missing url throws before any field is put, so nothing is launched and the
                    // report below is still sent, with an empty object.
                    String url = jsondetail.getString("url");
                    targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    targetIntent.setPackage(getPackageName());
                    jsonObject.put("groupid", jsondetail.optString("groupid", ""));
                    jsonObject.put("pushmsgid", jsondetail.optString("pushmsgid", ""));
                    // The channel defaults to 4 here but to 1 in reportPushClick.
                    jsonObject.put("type", jsondetail.optInt("pushchannel", 4));
                } catch (Exception e) {
                    Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
                }
                String state = StateJsonBuilder.buildStateJson(this, 201, jsonObject);
                PushLogReporter.getInstance(getApplicationContext()).reportLog(state);
                intent = targetIntent;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * A parse failure is logged, and the report is still sent with whatever fields were set before
     * it.
     */
    private void reportPushClick(Context context, int state, String jsonMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsondetail = new JSONObject(jsonMsg);
            jsonObject.put("groupid", jsondetail.optString("groupid", ""));
            jsonObject.put("pushmsgid", jsondetail.optString("pushmsgid", ""));
            jsonObject.put("type", jsondetail.optInt("pushchannel", 1));
        } catch (Exception e) {
            Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
        }
        String stateStr = StateJsonBuilder.buildStateJson(context.getApplicationContext(), state, jsonObject);
        PushLogReporter.getInstance(context.getApplicationContext()).reportLog(stateStr);
    }

    /**
     * Writes each extra's key, value and value class to the debug log.
     */
    private void logExtras(Bundle bundle) {
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object obj = bundle.get(key);
                Log.d(HWPushDetailActivity.class.getSimpleName(), String.format("%s %s (%s)", key, obj.toString(), obj.getClass().getName()));
            }
        }
    }
}
