/*
 * Publishes network connectivity on stateSubject, starting from the value at construction. While
 * the host is started, a connectivity-change receiver pushes a fresh NetworkUtils check on each
 * broadcast. Stop removes the receiver, and the create and destroy hooks do nothing.
 */
package com.zallerex.mobikeapp.common

import org.snailya.kotlinparsergenerator.e

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import com.sankuai.common.utils.NetworkUtils
import io.reactivex.subjects.BehaviorSubject

class NetWorkClient(private val context: Context) : LifecycleObserver {

  val stateSubject = BehaviorSubject.createDefault<Boolean>(isNetConnected())

  fun isNetConnected(): Boolean {
    return NetworkUtils.isConnected(context)
  }

  private val receiver = object : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      if (CONNECTIVITY_ACTION == intent.action) {
        // The broadcast contents are not inspected; connectivity is queried again, so a repeated
        // broadcast just republishes the current value.
        stateSubject.onNext(isNetConnected())
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun create() {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun start() {
    try {
      context.registerReceiver(receiver, IntentFilter(CONNECTIVITY_ACTION))
    } catch (ignored: Exception) {
    }

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun stop() {
    try {
      // Unregistering fails if start never registered the receiver; the error is swallowed.
      context.unregisterReceiver(receiver)
    } catch (ignored: Exception) {
    }

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {
  }
}
