/*
 * Writes update-popup analytics to the Statistics channel and holds small helpers. The three track
 * methods write a click or view event for the main page, carrying the position as entity_status
 * and the account user id. shouldShowDialog allows a non-forced popup at most once per calendar
 * day, using a timestamp and a counter stored through e.a(zallerexApp) under keys the caller
 * supplies. The remaining methods build fixed request parameters and parse user ids, returning -1
 * or 0 when parsing fails.
 */
package com.zallerex.mobikeapp.update.ui

import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.meituan.android.uptodate.util.e
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.update.util.SameDayChecker
import zallerex.android.common.services.ServiceLocator
import java.util.Date
import java.util.HashMap
import java.util.Locale

object UpdateTracker {

    /**
     * 上报点击事件
     */
    fun trackClick(clickPosition: Int, bid: String) {
        Statistics.getChannel().writeModelClick(
            AppUtil.generatePageInfoKey(this), bid, mapOf(
                "custom" to mapOf(
                    "action_type" to "CLICK",
                    "entity_type" to "BUTTON",
                    "entity_status" to clickPosition.toString(),
                    "userid" to ServiceLocator.Companion.getInstance().accountService().userId()
                )
            ),
            "c_mobaidanche_MAIN_PAGE"
        )
    }

    /**
     * Writes exactly the same click payload as trackClick.
     */
    fun trackButtonClick(clickPosition: Int, bid: String) {
        Statistics.getChannel().writeModelClick(
            AppUtil.generatePageInfoKey(this), bid, mapOf(
                "custom" to mapOf(
                    "action_type" to "CLICK",
                    "entity_type" to "BUTTON",
                    "entity_status" to clickPosition.toString(),
                    "userid" to ServiceLocator.Companion.getInstance().accountService().userId()
                )
            ),
            "c_mobaidanche_MAIN_PAGE"
        )
    }

    /**
     * 上报展示事件
     */
    fun trackPopupView(clickPosition: Int, bid: String) {
        Statistics.getChannel().writeModelView(
            AppUtil.generatePageInfoKey(this), bid, mapOf(
                "custom" to mapOf(
                    "action_type" to "OPEN_PAGE",
                    "entity_type" to "POP_WINDOW",
                    "entity_status" to clickPosition.toString(),
                    "userid" to ServiceLocator.Companion.getInstance().accountService().userId()
                )
            ),
            "c_mobaidanche_MAIN_PAGE"
        )
    }

    /**
     * 判断是否需要显示弹窗
     */
    fun shouldShowDialog(forceUpdate: Int, timeKey: String, countKey: String): Boolean {
        // 强制升级优先显示
        if (forceUpdate == 1) {
            return true
        }

        // With no stored time the default is now, so a first call takes the same-day branch: the
        // count defaults to 0, is set to 1 and true is returned. A second call that day reads 1
        // and gets false.
        val lastDate = e.a(zallerexApp)
            .b(timeKey, System.currentTimeMillis())
        val nowDate = Date()
        val oldDate = Date(lastDate)

        return if (SameDayChecker.isSameDay(nowDate, oldDate)) {
            if (e.a(zallerexApp).b(countKey, 0) > 0) {
                false
            } else {
                e.a(zallerexApp).a(countKey, 1)
                true
            }
        } else {
            // On a new day the timestamp and count are reset and false is returned, so the popup appears
            // from the next call on that day, not this one.
            e.a(zallerexApp)
                .a(timeKey, System.currentTimeMillis())
            e.a(zallerexApp).a(countKey, 0)
            false
        }
    }

    /**
     * 构建公共参数
     */
    fun buildCommonParams(): HashMap<String, String> {
        // The literal flavor, version name and version code are combined with the channel code and
        // the default locale's language, for example "en".
        return HashMap<String, String>().also {
            it["flavor"] = "common"
            it["channel"] = zallerexApp.channelCode.toString()
            it["language"] = Locale.getDefault().language ?: "zh"
            it["versionName"] = "8.34.1"
            it["versionCode"] = 83401.toString()
        }
    }

    /**
     * 获取美团用户 ID
     */
    fun getMtUserId(): Long {
        // A null login info or mtUserId becomes an empty string, whose toLong throws, so the
        // result is -1. A non-numeric id also gives -1.
        val info = ApiManager.getInstance().userSession.loginInfo
        return try {
            (info?.mtUserId ?: "").toLong()
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * 获取 UserId
     */
    fun getUserId(): Long {
        // Parses the same way as getMtUserId, but a failure yields 0 rather than -1.
        return try {
            (ApiManager.getInstance().userSession.userId ?: "").toLong()
        } catch (e: Exception) {
            0L
        }
    }
}
