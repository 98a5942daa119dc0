/*
 * Lets a location through only while the passport reports a logged-in user; the location itself is
 * never examined.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.infrastructure.location.Location
import io.reactivex.functions.Predicate
import zallerex.android.common.services.ServiceLocator

object LocationLoginFilter : Predicate<Location> {
    override fun test(t: Location): Boolean {
        return ServiceLocator.registry.get().passport.isLogin()
    }
}
