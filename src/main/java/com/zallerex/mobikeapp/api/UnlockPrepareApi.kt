/*
 * Sends the unlock prepare request to /api/v3/trip/unlock/prepare and wraps it with the hub's
 * cacheWithPreCheck.
 */
package com.zallerex.mobikeapp.api

import android.text.TextUtils
import com.zallerex.android.app.AppContext
import com.zallerex.app.repo.base.FlagUtils
import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import com.zallerex.utils.isBleEnabled
import io.reactivex.Single

/**
 * 用于解锁前检查的 API 类
 */
class UnlockPrepareApi(private val api: ApiHub) {

    /**
     * 解锁准备请求
     *
     * @param warnCodes 警告码
     * @param selectedWarnCodes 被选警告码
     * @param requestId 请求唯一id
     * @param tabType 标签类型
     */
    fun prepareUnlock(warnCodes: List<String>, selectedWarnCodes: String, requestId: String, tabType: Int): Single<PreCheckBaseInfo> {
        // Bluetooth state is sent as an int flag, and warn codes are comma-joined: ["A","B"] gives
        // "A,B" and an empty list gives an empty string. selectedWarnCodes is passed through
        // unchanged.
        return api.cacheWithPreCheck(api.okHttpClient.request(
                "/api/v3/trip/unlock/prepare",
                MapBuilder.buildMap(
                        "btEnabled", FlagUtils.toIntFlag(AppContext.get().isBleEnabled),//蓝牙是否开启
                        "warnCodes", TextUtils.join(",", warnCodes),
                        "selectedWarnCodes", selectedWarnCodes,
                        "requestId", requestId,
                        "tabType", tabType
                )
        ))
    }
}
