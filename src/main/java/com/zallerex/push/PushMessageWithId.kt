/*
 * Pairs a parsed push payload with the push id it arrived under, which may be null.
 */
package com.zallerex.push

import com.zallerex.push.model.PushMessage

data class PushMessageWithId(val message: PushMessage, val pushId: String?)
