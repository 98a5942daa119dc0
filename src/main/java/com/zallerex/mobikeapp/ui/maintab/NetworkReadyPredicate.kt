/*
 * Passes an Int item only while the network service reports a connection; the item's value is
 * ignored.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Predicate
import zallerex.android.common.services.ServiceLocator

internal object NetworkReadyPredicate : Predicate<Int> {
    override fun test(it: Int): Boolean {
        return ServiceLocator.getInstance().getNetworkService().isConnected()
    }
}
