/*
 * Passes an UnlockSuccess through unchanged, widening its type to the UnlockResult base type.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.api.UnlockResult.UnlockSuccess
import io.reactivex.functions.Function

internal object UnlockRecordUnwrapper : Function<UnlockSuccess, UnlockResult> {
    override fun apply(t: UnlockSuccess): UnlockResult = t
}
