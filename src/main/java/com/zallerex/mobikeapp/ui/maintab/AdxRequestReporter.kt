/*
 * Reports an ad-spot REQUEST action for the bike icon placement on the main page each time it is
 * handed a Disposable.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.modeladx.data.Placement
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** AdX: 主tab上的icon */
internal object AdxRequestReporter : Consumer<Disposable> {
    override fun accept(it: Disposable) =
        reportAdxRequest(it)

    /**
     * The disposable is never read; every call sends the same fixed arguments, with no AdxInfo
     * attached.
     */
    private fun reportAdxRequest(disposable: Disposable) {
        AdxTracker.reportAdxSpotAction(
                spot = Placement.BikeIcon,
                info = null,
                actionType = FrontEnd.ActionType.REQUEST,
                pageName = FrontEnd.PageName.MAIN_PAGE,
                entityType = FrontEnd.EntityType.ICON,
                type = FrontEnd.BizType.BIKE)
    }

}
