package com.zallerex.mobikeapp.exp

/**
 * Every field has a default, so a record can be built with no arguments; testId is the only
 * nullable one.
 */
data class ZallerexExp(
    val sdkVersion: Int = 1, //sdk版本
    val testId: String? = "", //目前为空
    val expId: Int = 0, //实验id
    val groupId: Int = 0, //实验组id
    val groupFieldType: Int = 5, //分组的字段值，赋默认值
    val groupFieldValue: String = "", //分组字段的value
    val variation: String = "",//具体实验信息
    val metricName: String = "",//指标名称
    val metricValue: String = "",//指标值
    val testType: String = "0" //实验类型，默认为0
)
