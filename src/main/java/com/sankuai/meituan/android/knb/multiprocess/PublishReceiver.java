/*
 * Receives the cross-process publish broadcast, parses its "publish" extra as a JSON object and
 * hands it to PublishCenter.dispatchLocal for delivery inside this process.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.dianping.titans.js.PublishCenter;

import org.json.JSONObject;

public class PublishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a "pid" extra, or sent from this same process, are skipped, so a
        // process never re-dispatches a message it sent itself.
        if (intent != null && intent.hasExtra("pid")
                && intent.getIntExtra("pid", -1) != Process.myPid()) {
            String message = intent.getStringExtra("publish");
            if (!TextUtils.isEmpty(message)) {
                JSONObject json = null;
                // A message that is not a valid JSON object is dropped without notice.
                try {
                    json = new JSONObject(message);
                } catch (Throwable ignored) {
                }

                if (json != null) {
                    PublishCenter.dispatchLocal(json);
                }
            }
        }
    }
}
