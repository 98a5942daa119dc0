/*
 * Test screen that animates a driver moving from point A to point B: a background thread wakes
 * every five seconds and posts a UI step that moves the driver marker and redraws the route from
 * it to B.
 */
package com.zallerex.mobikeapp.car.map.test

import android.os.Bundle
import com.zallerex.mobikeapp.car.map.DriverRouteOverlay
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.utils.LatLngInterpolator
import kotlin.concurrent.thread

class AcceptMapTestActivity : BaseMapTestActivity() {
    lateinit private var tripMapView: DriverRouteOverlay
    val startPoint = LocationPoint(39.982307, 116.438548, address = "A Point")
    val endPoint = LocationPoint(39.953109, 116.378901, address = "B Point")
    private var updateThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tripMapView = DriverRouteOverlay(mapHolder, startPoint, endPoint)
    }

    override fun onStart() {
        super.onStart()

        // Stops any loop left from an earlier start so only one thread drives the overlay.
        updateThread?.interrupt()
        updateThread = thread {
            try {
                val interpolator = LatLngInterpolator()
                var current = 0f
                while (true) {
                    if (Thread.currentThread().isInterrupted) {
                        break
                    }

                    // current is read and changed only inside these posted blocks, so only the UI
                    // thread mutates it; it steps by 0.2 and wraps to 0 once past 1.
                    runOnUiThread {
                        current += 0.2f
                        if (current > 1f) {
                            current = 0f
                        }
                        val middle = interpolator.interpolate(current, startPoint.toLatLng(), endPoint.toLatLng())
                        tripMapView.showDriverPosition(middle)
                        tripMapView.showRoute(middle, endPoint.toLatLng(), withInfo = true)
                    }

                    // An interrupt during the sleep throws, which the catch swallows, ending the
                    // loop.
                    Thread.sleep(5000)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    override fun onStop() {
        super.onStop()

        updateThread?.interrupt()
        updateThread = null
    }
}
