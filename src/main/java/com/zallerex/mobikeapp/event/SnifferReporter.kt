/*
 * Sends custom Sniffer metrics from a SnifferData value, either with all five fields or with key,
 * module and type only.
 */
package com.zallerex.mobikeapp.event

import com.meituan.android.common.sniffer.Sniffer

/**
 * 灰度自建指标上报
 */
object SnifferReporter {

    /**
     * 上报完整的sniffer指标（含描述和日志）
     */
    fun reportSnifferData(snifferData: SnifferData) {
        // des and log default to empty strings in SnifferData, so unset ones are sent as empty
        // text.
        Sniffer.logEvent(
            snifferData.key,
            snifferData.moduleName,
            snifferData.type,
            snifferData.des,
            snifferData.log
        )
    }

    /**
     * 仅上报key、模块名和类型
     */
    fun reportSnifferDataSimple(snifferData: SnifferData) {
        // des and log are left out even when they are set.
        Sniffer.logEvent(
            snifferData.key,
            snifferData.moduleName,
            snifferData.type
        )
    }
}
