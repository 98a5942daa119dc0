package com.zallerex.mobikeapp.car.trip.state

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import timber.log.a

/**
 * Bound clients drive polling through TripStateBinder; the manager's create and destroy follow
 * this service's lifecycle.
 */
class TripStateService : Service() {
  override fun onBind(intent: Intent?): IBinder = TripStateBinder()

  companion object {
    fun createIntent(context: Context): Intent = Intent(context, TripStateService::class.java)
  }

  override fun onCreate() {
    super.onCreate()
    TripStateManager.instance.create()
  }

  override fun onDestroy() {
    super.onDestroy()
    TripStateManager.instance.destroy()

  }

  /**
   * Calls go straight to the shared TripStateManager, so every bound client controls the same
   * refresh state.
   */
  inner class TripStateBinder : Binder() {
    fun start() {
      a.b("start")
      TripStateManager.instance.start()
    }

    fun stop() {
      a.b("stop")
      TripStateManager.instance.stop()
    }
  }
}
