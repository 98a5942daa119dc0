package com.zallerex.share.model

/**
 * minidefault 平台标识串
 * miniShareImage 小程序的默认分享图片
 * title 小程序分享的主标题
 * description 小程序分享的副标题
 * userName 小程序id
 * path 小程序路径
 */
data class MiniProgressData(val minidefault: String, val miniShareImage: ZallerexShareImage?,
                      val title: String, val description: String,
                      val userName: String, val path: String)
