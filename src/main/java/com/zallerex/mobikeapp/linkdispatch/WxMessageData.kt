/*
 * Serializable message fields for a mini program; only path and miniOriginID are non-null, and
 * both type codes default to 0.
 */
package com.zallerex.mobikeapp.linkdispatch

import java.io.Serializable

data class WxMessageData(var path:String//打开小程序的路径
                         , var title:String?//标题
                         , var thum:String?//缩略图
                         , var description:String?//描述
                         ,var wxMsgType:Int= 0//消息类型
                         , var miniProgramType:Int= 0//（0-正式版；1-开发版；2-体验版）默认为0，
                         , var miniOriginID:String
                         , var openId:String?):Serializable
