/*
 * When run, sends the location captured at construction to the Spock repository, but only while a
 * user is logged in. Otherwise run returns without reporting anything.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import io.reactivex.functions.Action
import zallerex.android.common.services.ServiceLocator

internal class LocationReportAction(private val location: Location): Action {
    override fun run() {
        if(!ServiceLocator.getInstance().getUserService().isLoggedIn())
            return
        SpockRepositoryHolder.getInstance().reportLocation(location)
    }

}
