/*
 * Serializable mini program path and origin name, with type defaulting to 0.
 */
package com.zallerex.mobikeapp.linkdispatch

import java.io.Serializable

data class WxMinProgramData(var path: String//打开小程序的路径
                            , var type: Int = 0
                            ,var originName:String):Serializable
