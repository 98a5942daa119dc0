/*
 * Maps any PushMessageWithId to an UnlockMessage tagged "push", ignoring its id and content.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.push.PushMessageWithId
import io.reactivex.functions.Function

internal object PushSourceMapper : Function<PushMessageWithId, UnlockMessage> {
    override fun apply(pushWithId: PushMessageWithId): UnlockMessage = UnlockMessage("push")
}
