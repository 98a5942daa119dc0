/*
 * An RxJava predicate that passes only configs whose stale field equals 0 and filters out all
 * others.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.data.OperationConfig
import io.reactivex.functions.Predicate

internal object HomeFragmentFreshConfigFilter : Predicate<OperationConfig> {

    override fun test(config: OperationConfig): Boolean = config.stale == 0
}
