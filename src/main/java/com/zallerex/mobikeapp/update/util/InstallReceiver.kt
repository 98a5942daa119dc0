/*
 * Fires on the update notification's content intent and passes only the context to the uptodate
 * library call.
 */
package com.zallerex.mobikeapp.update.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // 响应用户点击通知后的操作
        com.meituan.android.uptodate.a.a(context).b(context)
    }
}
