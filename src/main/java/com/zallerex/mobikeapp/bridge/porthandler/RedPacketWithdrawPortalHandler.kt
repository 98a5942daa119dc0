/*
 * Decodes the parameter into a RedPacketData.DataBean with Gson and opens AlipayWithdrawActivity
 * with it as the redPacketInfo extra. The activity is held as a strong reference, and no result is
 * reported to the callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.zallerex.mobikeapp.pay.activity.AlipayWithdrawActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.data.RedPacketData

class RedPacketWithdrawPortalHandler(private val activity: Activity) : PortHandler {
    override var callback: BridgeResultCallback? = null
    override fun handle(p: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        val data = Gson().fromJson(p, RedPacketData.DataBean::class.java)
        activity.startActivity(Intent(activity,AlipayWithdrawActivity::class.java).apply {
            putExtra("redPacketInfo", data)
        })
    }
}
