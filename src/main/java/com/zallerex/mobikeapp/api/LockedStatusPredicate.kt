/*
 * Passes pairs whose lock status is 1 or 3; any other status, e.g. 0 or 2, is filtered out.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.LockStatusInfo
import io.reactivex.functions.Predicate

internal object LockedStatusPredicate : Predicate<Pair<UnlockMessage, LockStatusInfo>> {
    override fun test(pair: Pair<UnlockMessage, LockStatusInfo>): Boolean =
            pair.second.status == 1 || pair.second.status == 3
}
