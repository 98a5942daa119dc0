/*
 * Lists two sign-in sources, WeChat with value 0 and QQ with value 1. toString returns the
 * companion's serialize output instead of the constant's name.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.c_2
import org.snailya.kotlinparsergenerator.b

enum class SsoSource constructor(
    override val value: Int
) : b {
    WeChat(0),
    QQ(1);
    
    override fun toString(): String = Companion.serialize(this)
    
    companion object : c_2<SsoSource>(kotlin.arrayOf<SsoSource>(SsoSource.WeChat, SsoSource.QQ), SsoSource.WeChat)
}
