/*
 * A function object that, when invoked, reports an I_KNOW_BUTTON page event for the bike sleep
 * page with the button entity type.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.event.EventReporter

internal object HomeFragmentKnowButtonClick : () -> Unit {

    override fun invoke() = trackKnowButtonClick()

    fun trackKnowButtonClick() {
        EventReporter.trackPageEvent("I_KNOW_BUTTON", FrontEnd.PageName.BIKE_SLEEP_PAGE, entityType = FrontEnd.EntityType.BUTTON)
    }
}
