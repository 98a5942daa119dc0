/*
 * Serves as a doOnSubscribe callback: each subscription to a banner ad fetch reports a REQUEST
 * action for the minibus banner on the main page to AdxTracker.
 */
package com.zallerex.mobikeapp.minibus.viewmodel

import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.modeladx.data.Placement
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object BannerRequestReporter: Consumer<Any> {
    override fun accept(t: Any) {
            // The argument must be a Disposable, or the cast throws.
            reportBannerRequest(t as Disposable)
    }

    private fun reportBannerRequest(bd: Disposable) {
        AdxTracker.reportAdxSpotAction(Placement.Banner, null, FrontEnd.ActionType.REQUEST, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.MINIBUS)
    }
}
