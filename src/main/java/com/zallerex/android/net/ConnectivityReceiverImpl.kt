/*
 * Tracks the device's active network and publishes it to observers as an optional NetworkInfo. A
 * broadcast receiver fires on connectivity-change broadcasts and re-reads the active network from
 * the connectivity service. The new value is stored in a subject only when it differs from the
 * stored one. Observers and getValue read from that subject, and a first check runs at
 * construction, so the stored value reflects the network from creation on.
 */
package com.zallerex.android.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.android.app.AppContext
import com.zallerex.rxjava.DefaultSubject
import io.reactivex.Observer

class ConnectivityReceiverImpl : ConnectivityStateObservable() {

    companion object {

        /**
         * Without this registration the receiver never fires, and the value stays as first read.
         */
        fun createAndRegister(): ConnectivityStateObservable = ConnectivityReceiverImpl().also { receiver ->
            AppContext.get().registerReceiver(receiver.receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    override fun getValue(): Optional<NetworkInfo> = currentNetworkInfo()

    /**
     * This is declared above init, so it is already set when the first check reads it; Kotlin runs
     * property initializers and init blocks in textual order.
     */
    private val networkSubject = DefaultSubject<Optional<NetworkInfo>>(None)

    val receiver = Br()

    init {
        checkNetworkState()
    }

    inner class Br : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkNetworkState()
        }
    }

    override fun subscribeActual(observer: Observer<in Optional<NetworkInfo>>) {
        networkSubject.subscribeObserver(observer)
    }

    override fun currentNetworkInfo(): Optional<NetworkInfo> = networkSubject.getValue()

    private fun checkNetworkState() {

        val connectivityManager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo
        val currentNetwork = currentNetworkInfo().toNullable()

        // A new value is published only on change. Both null means no change. If exactly one is
        // null, the active network is published, which is None when there is no active network.
        // Otherwise any difference in state, detailed state, type, subtype, reason or extra info
        // counts as a change.
        if (activeNetwork == null && currentNetwork == null) {
            //nothing changed
        } else if (activeNetwork == null || currentNetwork == null) {
            networkSubject.setValue(activeNetwork.toOptional())
        } else if (
                activeNetwork.detailedState != currentNetwork.detailedState ||
                activeNetwork.state != currentNetwork.state ||
                activeNetwork.subtype != currentNetwork.subtype ||
                activeNetwork.type != currentNetwork.type ||
                activeNetwork.reason != currentNetwork.reason ||
                activeNetwork.extraInfo != currentNetwork.extraInfo) {
            networkSubject.setValue(activeNetwork.toOptional())
        }
    }
}
