/*
 * Accepts a list of map resource info and does nothing with it, so the list is discarded.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.modeladx.http.MapResourceInfo
import io.reactivex.functions.Consumer

internal object IgnoreListConsumer : Consumer<List<MapResourceInfo>> {
    override fun accept(it: List<MapResourceInfo>) {
    }
}
