/*
 * RxJava consumer of MemberRepository.CombinedInfo that ignores every value it receives.
 */
package com.zallerex.mobikeapp.ebike

import com.zallerex.mobikeapp.api.MemberRepository
import io.reactivex.functions.Consumer

object ResponseHandler : Consumer<MemberRepository.CombinedInfo> {
    override fun accept(t: MemberRepository.CombinedInfo) {
        handleResponse(t)
    }

    fun handleResponse(info: MemberRepository.CombinedInfo) {
    }
}
