package com.zallerex.share.model

import android.graphics.Bitmap

/**
 * img 图片url
 * bitmap 图片bitmap
 */
data class ZallerexShareImage(val img: String = "", val bitmap: Bitmap? = null)
