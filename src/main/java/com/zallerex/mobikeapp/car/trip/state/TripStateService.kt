/*
 * Bound service that ties TripStateManager's lifetime to its own: creation creates the manager,
 * destruction destroys it, and the binder lets clients start and stop it.
 */
package com.zallerex.mobikeapp.car.trip.state

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import timber.log.Timber

class TripStateService : Service() {
  /**
   * Each bind returns a new binder whose start and stop only forward to TripStateManager.
   */
  override fun onBind(intent: Intent?): IBinder = TripStateBinder()

  companion object {
    fun intentFor(context: Context): Intent = Intent(context, TripStateService::class.java)
  }

  override fun onCreate() {
    super.onCreate()
    TripStateManager.create()
  }

  override fun onDestroy() {
    super.onDestroy()
    TripStateManager.destroy()

  }

  inner class TripStateBinder : Binder() {
    fun start() {
      Timber.d("start")
      TripStateManager.start()
    }

    fun stop() {
      Timber.d("stop")
      TripStateManager.stop()
    }
  }
}
