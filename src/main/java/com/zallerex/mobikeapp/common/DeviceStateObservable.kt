/*
 * Publishes the combined network, login, location-switch and Bluetooth states as one StateGather
 * stream, and can also give a one-off snapshot. The three device clients are created once, tied to
 * the lifecycle passed in, and shared by every subscriber. Each subscription combines their state
 * subjects with the login observable.
 */
package com.zallerex.mobikeapp.common

import android.arch.lifecycle.Lifecycle
import android.content.Context
import com.zallerex.mobikeapp.api.InstanceHolderB
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.functions.Function4

class DeviceStateObservable(lifeCycle: Lifecycle, private val context: Context) : Observable<StateGather>() {
    private val bluetoothClient = BlueToothClient(context)
    private val networkClient = NetWorkClient(context)
    private val locationSwitchClient = LocationSwitchClient(context)

    init {
        lifeCycle.addObserver(bluetoothClient)
        lifeCycle.addObserver(locationSwitchClient)
        lifeCycle.addObserver(networkClient)
    }

    class StateCombiner<T1 : Any, T2 : Any, T3 : Any, T4 : Any> : Function4<T1, T2, T3, T4, StateGather> {
        /**
         * Arguments map by position to the StateGather fields, so the sources in combineLatest
         * must stay in the order network, login, location, Bluetooth.
         */
        override fun apply(t1: T1, t2: T2, t3: T3, t4: T4): StateGather = StateGather(t1 as Boolean, t2 as Boolean, t3 as Boolean, t4 as Boolean)
    }

    override fun subscribeActual(observer: Observer<in StateGather>) {
        val netStateSubject = networkClient.stateSubject as Observable<Boolean>
        val loginStateSubject: Observable<Boolean> = InstanceHolderB.getInstance().loginManager.isLoggedInObservable
        val locationStateSubject = locationSwitchClient.stateSubject as Observable<Boolean>
        val bleStateSubject = bluetoothClient.stateSubject as Observable<Boolean>

        // Emits nothing until each of the four sources has emitted at least once.
        val observable: Observable<StateGather> = Observable.combineLatest(netStateSubject, loginStateSubject, locationStateSubject, bleStateSubject, StateCombiner())

        // StateGather is a data class, so repeats of an equal state are dropped.
        observable.distinctUntilChanged().subscribe(observer)
    }

    /**
     * Queries the current values directly instead of waiting for the streams.
     */
    fun createStateGather(): StateGather {
        return StateGather(isNetworkEnable = networkClient.isNetConnected(),
                isLogin = InstanceHolderB.getInstance().loginManager.isLoggedIn,
                isLocationEnable = locationSwitchClient.isLocationEnabled(),
                isBlueToothEnable = bluetoothClient.isBluetoothOpen())
    }

    fun getNetworkClient(): NetWorkClient {
        return networkClient
    }
}
