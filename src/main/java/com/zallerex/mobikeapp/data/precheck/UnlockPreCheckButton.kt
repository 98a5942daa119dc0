package com.zallerex.mobikeapp.data.precheck

import android.support.annotation.Keep

/**
 * 警告信息中的按钮信息
 */
@Keep
data class UnlockPreCheckButton(
    val type: Int,// 按钮类型
    val name: String?,// 按钮显示文字
    val uri: String?// 按钮跳转页面uri
)
