/*
 * Passes only push messages whose message.ty equals 4; any other ty is dropped.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.push.PushMessageWithId
import io.reactivex.functions.Predicate

internal object PushAckPredicate : Predicate<PushMessageWithId> {
    override fun test(pushWithId: PushMessageWithId): Boolean =
            pushWithId.message.ty == 4
}
