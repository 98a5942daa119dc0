/*
 * Holds one push message's fields as an immutable, Serializable value; the channel, expiry, group
 * id, passthrough, push-channel and sound fields are never null.
 */
package com.zallerex.push.model

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class MtMessage(
    val appname: String?,
    val channel: Int,
    val content: String?,
    val expired: Long,
    val extra: String?,
    val groupid: String,
    val passthrough: Int,
    val pushchannel: Int,
    val pushmsgid: String?,
    val pushtoken: String?,
    val sdkVersion: String?,
    val sound: Int,
    val title: String?,
    val url: String?
) : Serializable
