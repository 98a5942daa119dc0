// Stand-in for the push SDK's pass-through handler (com.dianping.base.push.pushservice.dp.impl3v8):
// hands a pass-through message to the app as the broadcast
// com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE, the message's JSON in the extra "message".
package com.dianping.base.push.pushservice.dp.impl3v8;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class PassThroughHandler {
    private PassThroughHandler() {
    }

    public static void handle(Context context, JSONObject message) {
        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message.toString());
        context.sendBroadcast(intent);
    }
}
