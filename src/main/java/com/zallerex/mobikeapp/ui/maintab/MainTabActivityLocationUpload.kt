/*
 * RxJava mapping function that sends a location to the upload endpoint of the location API and
 * returns the result of calling c() on that upload.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.InstanceHolderB
import io.reactivex.a
import io.reactivex.functions.Function

object MainTabActivityLocationUpload : Function<Location, a> {
    override fun apply(t: Location) = uploadLocation(t)

    private fun uploadLocation(loc: Location): a = InstanceHolderB.getInstance().locationApi.upload(loc).c()
}
