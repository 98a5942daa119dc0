/*
 * Routes a JSON message from the web page to native code by its integer type. Most types
 * deserialize the nested data object into a specific event class and post it on the default
 * EventBus. One type starts a sync, one posts an empty lock event, and two reply to the page
 * through the CallbackInvoker. The callback is stored on the handler before dispatch. Any
 * exception from parsing or dispatch is swallowed, so unknown or malformed input gets no reply.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.bridge.CancelResponse
import com.zallerex.mobikeapp.bridge.EBikeLockResponse
import com.zallerex.mobikeapp.bridge.SubWayChooseStationResponse
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.minibus.ui.MiniBusRoadActivity
import com.zallerex.mobikeapp.mocar.model.MocarCouponSelectData
import com.zallerex.mobikeapp.mocar.model.MocarEvaluateData
import com.zallerex.mobikeapp.sync.SyncCategory
import com.zallerex.mobikeapp.sync.SyncService
import com.zallerex.mobikeapp.web.CallbackInvoker
import com.zallerex.common.util.JsonUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * @see PortHandler
 * # 此类处理h5hybrid通道eventbus发送功能
 */
class EventPortalHandler(activity: Activity,private val webCallback: CallbackInvoker) : PortHandler {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    override var callback: BridgeResultCallback? = null

    override fun handle(param: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        try {
            val jsonObject = JSONObject(param)
            // Without a type key nothing happens. getInt throws for a type that is not an integer,
            // and the catch below absorbs that.
            if (jsonObject.has("type")) {
                val type = jsonObject.getInt("type")
                val data = jsonObject.optJSONObject("data")
                // A missing or non-object data field becomes an empty string rather than null.
                // Each branch posts only when fromJson returns a non-null object.
                val eventData = data?.toString() ?: ""
                when (type) {
                    1 -> {
                        val cancelResponse = JsonUtils.fromJson(eventData, CancelResponse::class.java)
                        cancelResponse?.let { EventBus.getDefault().post(it) }
                    }
                    3 -> {
                        val response = JsonUtils.fromJson(eventData, SubWayChooseStationResponse::class.java)
                        response?.let { EventBus.getDefault().post(it) }
                    }
                    4 -> {
                        val data = JsonUtils.fromJson(eventData, MocarCouponSelectData::class.java)
                        data?.let { EventBus.getDefault().post(it) }
                    }
                    7 -> {
                        val ev = JsonUtils.fromJson(eventData, MocarEvaluateData::class.java)
                        ev?.let { EventBus.getDefault().post(it) }
                    }
                    8 -> {
                        // Type 8 reads no payload and only starts a sync of the I18N_STATE
                        // category.
                        SyncService.startSync(SyncCategory.I18N_STATE)
                    }
                    9 -> {
                        val voucher = JsonUtils.fromJson(eventData, MiniBusRoadActivity.MiniBusVoucher::class.java)
                        voucher?.let { EventBus.getDefault().post(it) }
                    }
                    11 -> {
                        // 骑行车锁车成功 post EBikeLockResponse
                        val lockResponse = EBikeLockResponse()
                        // This event is posted without reading data, so any payload sent with type
                        // 11 is ignored.
                        EventBus.getDefault().post(lockResponse)
                    }
                    // Types 12 and 13 pass the page's callback back with a fixed action string.
                    // Types that have no branch, such as 2, fall through silently.
                    12 -> webCallback.invoke("response", callback, "UNLOCK")
                    13 -> webCallback.invoke("response", callback, "PROTOCOL_POP")
                }
            }
        } catch (ignore: Exception) {
        }
    }


}
