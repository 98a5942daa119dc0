/*
 * An RxJava consumer that takes a MemberRepository.CombinedInfo and discards it; accept forwards
 * to ignoreResult, which has an empty body.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.mobikeapp.api.MemberRepository
import io.reactivex.functions.Consumer

internal object HomeFragmentResultIgnorer : Consumer<MemberRepository.CombinedInfo> {

    override fun accept(result: MemberRepository.CombinedInfo) = ignoreResult(result)

    fun ignoreResult(result: MemberRepository.CombinedInfo) {
        // Nothing
    }
}
