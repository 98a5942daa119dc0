/*
 * Passes a link dispatch result only when its code is 0; any other code is filtered out.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.linkdispatch.LinkDispatcher
import io.reactivex.functions.Predicate

internal object SuccessLinkPredicate : Predicate<LinkDispatcher.LinkDisposeResult> {
    override fun test(it: LinkDispatcher.LinkDisposeResult) = it.code == 0
}
