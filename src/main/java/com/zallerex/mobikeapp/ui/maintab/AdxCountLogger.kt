/*
 * Logs the size of each received AdxInfo list at debug level through Timber, and logs nothing when
 * the list itself is null.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.functions.Consumer
import timber.log.Timber

internal object AdxCountLogger : Consumer<List<AdxInfo>> {
    override fun accept(it: List<AdxInfo>?) = logAdxCount(it)

    private fun logAdxCount(it: List<AdxInfo>?) {
        it?.size?.apply { Timber.d("$this") }
    }

}
