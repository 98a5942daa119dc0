/*
 * Stateless observer that logs a failed PIN_RESPONSE event for the enter-PIN page on every emitted
 * Throwable, null included, and ignores the error itself.
 */
package com.zallerex.mobikeapp.passport.activity

import android.arch.lifecycle.Observer
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.event.EventReporter

internal object FailureObserver : Observer<Throwable> {
    override fun onChanged(t: Throwable?) {
        EventReporter.trackEntityResponse(entityName = "PIN_RESPONSE", entityType = FrontEnd.EntityType.OTHER_ENTITY_TYPE
            , entityStatus = "fail", pageName = FrontEnd.PageName.ENTER_PIN_PAGE_INTL)
    }
}
