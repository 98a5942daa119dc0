/*
 * Publishes whether location is enabled on stateSubject. The value is seeded at construction and
 * refreshed on each resume, and on each providers-changed broadcast while the host is between
 * start and stop.
 */
package com.zallerex.mobikeapp.common

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.zallerex.common.util.extensions.isLocationEnable
import com.zallerex.common.util.extensions.isLocationOpen
import io.reactivex.subjects.BehaviorSubject

class LocationSwitchClient(private val context: Context) : LifecycleObserver {

  val stateSubject = BehaviorSubject.createDefault<Boolean>(context.isLocationEnable())

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    stateSubject.onNext(isLocationEnabled())
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun start() {
    try {
      // The four-argument form delivers only broadcasts whose sender holds the named permission;
      // any exception from registering is swallowed.
      context.registerReceiver(receiver, IntentFilter("android.location.PROVIDERS_CHANGED"), "com.zallerex.location.permission", null)
    } catch (e: Exception) {
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun stop() {
    try {
      // Unregistering a receiver that is not registered throws, for example on stop without a
      // prior successful start; that exception is swallowed here.
      context.unregisterReceiver(receiver)
    } catch (e: Exception) {
    }
  }

  public fun isLocationEnabled(): Boolean {
    return context.isLocationOpen()
  }

  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if ("android.location.PROVIDERS_CHANGED" == intent.action) {
        stateSubject.onNext(isLocationEnabled())
      }
    }
  }
}
