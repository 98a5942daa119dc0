/*
 * Toolbar options: title and home shown by default, with a back drawable.
 */
package com.zallerex.mobikeapp.app

import com.zallerex.mobikeapp.model.R

data class ToolbarConfig(
        val isShowTitle: Boolean = true,
        val isShowHomeSp: Boolean = true,
        val resources: Int = R.drawable.common_ab_back_black)
