/*
 * Handles the three callbacks from the Huawei push library: new tokens, incoming payloads and
 * opened notifications. Payloads are decoded as UTF-8 JSON and sorted into expired (state 103),
 * duplicate (102) or accepted (101). Accepted messages go either to the passthrough handler or to
 * the message manager. Every sorted message, and every opened notification (201), is reported
 * through reportPushStatus.
 */
package com.dianping.huaweipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.PushLogReporter;
import com.dianping.base.push.pushservice.StateJsonBuilder;
import com.dianping.base.push.pushservice.PushTokenReporter;
import com.dianping.base.push.pushservice.dp.impl3v8.PassThroughHandler;
import com.dianping.base.push.pushservice.util.ServerTimeUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String s, Bundle bundle) {
        if (TextUtils.isEmpty(s)) {
            HWPushLogger.info("token is null, return");
            return;
        }
        HWPushLogger.info("token received: " + s);
        PushTokenReporter.reportToken(context, 4, s);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        HWPushLogger.info("push msg received");
        try {
            String message = new String(bytes, "UTF-8");
            HWPushLogger.info("msg = " + message);
            JSONObject json = new JSONObject(message);

            String pushMsgId = json.getString("pushmsgid");
            long expired = json.optLong("expired", 0L);
            json.put("pushchannel", 4);   // 4 -> HuaweiPush Channel
            int state;
            // An expired value of 0, which is also used when the field is missing, means the
            // message never expires. For example, expired=1000 with server time 1500 gives state
            // 103. The expiry check runs first, so expired messages never reach isDuplicate.
            if (expired != 0L && expired <= ServerTimeUtils.getServerTime(context)) {
                // expired, drop
                state = 103;

            } else if (PushMessageManager.getInstance(context).isDuplicate(pushMsgId)) {
                // duplicate, drop
                state = 102;

            } else {
                if (json.optInt("passthrough", 0) == 1) {
                    // passthrough
                    PassThroughHandler.handle(context, json);
                    // Only the passthrough branch records the id here; the other branch hands the
                    // whole json to handleMessage.
                    PushMessageManager.getInstance(context).recordMessageId(pushMsgId);
                } else {
                    PushMessageManager.getInstance(context).handleMessage(json);
                }
                state = 101;
            }
            // Reached only when parsing succeeded; a missing pushmsgid makes getString throw, so
            // nothing is reported and the catch below logs it.
            reportPushStatus(context, state, json);

        } catch (UnsupportedEncodingException e) {
            HWPushLogger.error("onPushMsg", e);
        } catch (Exception e) {
            HWPushLogger.error("onPushMsg", e);
        }
        // Returns false whatever the outcome, including after an exception.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        HWPushLogger.info("onEvent");
        if (Event.NOTIFICATION_OPENED.equals(event)) {
            HWPushLogger.info("NOTIFICATION_OPENED");
            try {
                // Expects "pushMsg" to hold a JSON array whose first element is an object. Null
                // extras or any other shape throws, skipping both the launch and the report.
                JSONArray array = new JSONArray(extras.getString("pushMsg"));
                JSONObject json = (JSONObject) array.get(0);

                String url = json.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // Reported even when there is no url. The opened-notification json normally lacks
                // "pushchannel", so type falls back to 4.
                reportPushStatus(context, 201, json);

            } catch (Exception e) {
                HWPushLogger.error("sendStatisticsLog", e);
            }
        }
        // Runs for every event, opened or not, and after any caught failure.
        super.onEvent(context, event, extras);
    }


    /*
     * Builds the status log for a push message and reports it.
     */
    private void reportPushStatus(Context context, int state, JSONObject msgJson) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", msgJson.optString("groupid", ""));
            paramsObj.put("pushmsgid", msgJson.optString("pushmsgid", ""));
            paramsObj.put("type", msgJson.optInt("pushchannel", 4));
        } catch (Exception e) {
            HWPushLogger.error("paramsObj", e);
        }
        // Still reports if filling paramsObj threw partway, sending whatever fields were already
        // set.
        String detail = StateJsonBuilder.buildStateJson(context, state, paramsObj);
        PushLogReporter.getInstance(context).reportLog(detail);
    }
}
