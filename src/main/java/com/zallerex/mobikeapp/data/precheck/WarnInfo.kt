package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

/**
 * One warning entry inside warnList. Every text and uri field is nullable, so display code must
 * handle a missing value.
 */
@Keep
data class WarnInfo(
    val code: Int,// 警告码
    val title: String?,// 标题
    val message: String?,// 警告信息
    val image: String?,// 图片url
    val linkMsg: String?,// 链接文字
    val linkUri: String?// 链接uri
)
