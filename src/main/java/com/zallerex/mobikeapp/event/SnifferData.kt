package com.zallerex.mobikeapp.event

/**
 * 描述一个自定义sniffer指标
 */
data class SnifferData(
    val key: String,
    val moduleName: String,
    val type: String,
    val des: String = "",
    val log: String = ""
)
