/*
 * Tracks whether the default Bluetooth adapter is present and enabled, and publishes that on
 * stateSubject, which replays the latest value to new subscribers. Once the class is added as a
 * lifecycle observer, the state-change receiver is registered on start and removed on stop. Resume
 * re-reads the adapter, so changes made while the host was stopped are still published.
 */
package com.zallerex.mobikeapp.common

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.subjects.BehaviorSubject

class BlueToothClient(private val context: Context): LifecycleObserver {

  val stateSubject = BehaviorSubject.createDefault<Boolean>(isBluetoothOpen())

  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
        stateSubject.onNext(isBluetoothOpen())
      }
    }
  }

  fun isBluetoothOpen(): Boolean {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    // Returns false on devices that have no Bluetooth adapter.
    return adapter != null && adapter.isEnabled
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun create() {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun start() {
    try {
      // Failures to register or unregister are swallowed, so an unbalanced start or stop does not
      // crash the host.
      context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    } catch (ignored: Exception) {
    }

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    stateSubject.onNext(isBluetoothOpen())
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun stop() {
    try {
      context.unregisterReceiver(receiver)
    } catch (ignored: Exception) {
    }

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {

  }
}
