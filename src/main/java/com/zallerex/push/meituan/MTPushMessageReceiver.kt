/*
 * Receives broadcasts from the Push SDK and forwards them to the PushInstanceHolder instance.
 * Token broadcasts update the client id, status broadcasts set the online state, and pass-through
 * messages are unpacked from JSON and handed to handlePushMessage. Any action other than these
 * three is ignored.
 */
package com.zallerex.push.meituan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dianping.base.push.pushservice.Push
import com.zallerex.push.PushInstanceHolder
import org.json.JSONObject

class MTPushMessageReceiver : BroadcastReceiver() {

    private var tokenReported: Boolean = false
    /**
     * Fetched on the first status broadcast and reused afterwards; it lives only as long as this
     * receiver instance.
     */
    private var token: String? = null

    override fun onReceive(ctx: Context, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            "com.dianping.dpmtpush.RECEIVE_TOKEN" -> handleToken(ctx)
            "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE" -> handlePassThrough(ctx, intent)
            "com.dianping.dpmtpush.RECEIVE_STATUS" -> handleStatus(ctx, intent)
        }
    }

    private fun handleStatus(context: Context, intent: Intent) {
        if (token == null) {
            token = Push.getToken(context)
        }
        // A missing status extra counts as 1, which only logs; 2 marks online and 3 or 4 mark
        // offline, each with the cached token.
        when (intent.getIntExtra("status", 1)) {
            1 -> PushInstanceHolder.getInstance().log("" + token)
            2 -> {
                PushInstanceHolder.getInstance().setOnlineStatus(true, token)
                PushInstanceHolder.getInstance().log("" + token)
            }
            3, 4 -> {
                PushInstanceHolder.getInstance().setOnlineStatus(false, token)
                PushInstanceHolder.getInstance().log("" + token)
            }
        }
    }

    private fun handleToken(context: Context?) {
        PushInstanceHolder.getInstance().log("pushTokenMessage token = " + Push.getToken(context))
        if (context != null) {
            val token = Push.getToken(context)
            // Empty tokens are skipped, so the stored client id is not replaced by an empty value
            // here.
            if (!tokenReported && !TextUtils.isEmpty(token)) {
                PushInstanceHolder.getInstance().updateClientId(token)
            }
        }
    }

    private fun handlePassThrough(context: Context, intent: Intent) {
        val pushMessage = intent.getStringExtra("message")
        if (pushMessage != null) {
            try {
                val jsonObject = JSONObject(pushMessage)
                // Only payloads with an extra object are handled. The push id callback fires
                // before the content is processed, and a missing pushmsgid yields an empty string.
                if (jsonObject.has("extra")) {
                    val pushId = jsonObject.optString("pushmsgid")
                    PushInstanceHolder.getInstance().dispatchPushIdCallback(pushId)
                    val extra = jsonObject.getJSONObject("extra")
                    PushInstanceHolder.getInstance().log(extra.toString())
                    val content = extra.optString("zallerexExtra")
                    PushInstanceHolder.getInstance().handlePushMessage(context, pushId, content)
                }
            } catch (e: Exception) {
                PushInstanceHolder.getInstance().log("json  :" + e.message)
            }

        }
    }
}
