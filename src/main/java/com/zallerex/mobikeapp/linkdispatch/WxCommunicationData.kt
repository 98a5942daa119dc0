/*
 * Serializable message holding a type code, an app id defaulting to SafeUtil.getWXID(), and a
 * WxMessageData.
 */
package com.zallerex.mobikeapp.linkdispatch

import com.zallerex.mobikeapp.util.SafeUtil
import java.io.Serializable

data class WxCommunicationData(var type:Int= 1//1,加载小程序
                        ,var appId:String= SafeUtil.getWXID()
                        , var wxMessage: WxMessageData):Serializable
