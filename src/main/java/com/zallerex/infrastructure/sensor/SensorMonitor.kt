/*
 * Shares one orientation sensor listener among any number of callers and republishes its first
 * value, as whole numbers, through a relay. start registers the listener on the first call and
 * returns a Stoppable; each stop removes its subscription and, once none remain, unregisters after
 * a delay. The subscriptions set and sensorManager are only changed under lock.
 * observeWhileStarted ties start and stop to an Rx subscription on the shared provider.
 */
package com.zallerex.infrastructure.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.os.MainThread
import com.zallerex.rxjava.PreferenceSubject
import org.snailya.kotlinparsergenerator.d
import kotlin.math.abs

//提供一个传感器代理
class SensorMonitor(private var context: Context) {
    /**
     * Minimum change, in the sensor's own units, that a reading needs in order to be published.
     */
    val threshold = 1.0
    private var lastReading = 0
    private var sensorManager: SensorManager? = null
    /**
     * Starts at 0.0, so the first event is published only if its value differs from 0 by more than
     * threshold.
     */
    private var previousValue = 0.0
    private val lock = Any()
    private val subscriptions = HashSet<Stoppable>()

    private val valueRelay =
        PreferenceSubject("_sensor", "SensorProvider.sensor", d.g())

    private var sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                // For TYPE_ORIENTATION, values[0] is the azimuth in degrees; a move from 359.5 to
                // 0.5 counts as a difference of 359 and is published.
                val s = event.values[0]
                val difference = abs(s - previousValue)
                // Readings that moved by one unit or less are not published and keep previousValue,
                // so slow drift is published once it adds up to more than one unit.
                if (difference > threshold) { // filter out small changes
                    // toInt truncates toward zero, so 11.7 is published as 11, while previousValue
                    // keeps 11.7 for the next comparison.
                    lastReading = s.toInt()
                    publishReading(lastReading)
                    previousValue = s.toDouble()
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }


    inner class SensorSubscription : Stoppable {
        override fun stop() {
            synchronized(lock) {
                subscriptions.remove(this)
                releaseIfIdle()
            }
        }
    }

    /**
     * Only the first call, or the first call after release, fetches the SensorManager and
     * registers the listener at SENSOR_DELAY_UI; later calls only add a subscription.
     */
    fun start(): Stoppable = synchronized(lock) {
        val subscription = SensorSubscription()
        // If we don't have a manager, get one
        if (sensorManager == null) {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager?.let {
                it.registerListener(
                    sensorListener,
                    it.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI
                )
            }
            subscriptions.add(subscription)
        } else {
            // If we have a manager, it is already listening
            subscriptions.add(subscription)
            releaseIfIdle()
        }
        subscription
    }

    //没有订阅者时，延迟200毫秒后停止监听
    private fun releaseIfIdle() {
        if (subscriptions.isEmpty()) {

            MainThread.postOnMainThreadDelayed(Runnable {
                synchronized(lock) {
                    // Rechecked under the lock because start may have added a subscription during
                    // the 200 ms delay, in which case the listener stays registered.
                    if (subscriptions.isEmpty() && sensorManager != null) {
                        sensorManager?.unregisterListener(sensorListener)
                        sensorManager = null
                    }
                }
            }, 200)
        }
    }

    private fun publishReading(reading: Int) {
        valueRelay.setValue(reading)
    }

    fun observeWhileStarted(activity: LifecycleHost, observer: (reading: Int) -> Unit) {
        // Each time the block runs, it starts the shared sensorProvider and stops that
        // subscription in doFinally, which RxJava runs on completion, error or disposal.
        activity.subscribeWhileStarted {
            val stoppable = sensorProvider.start()
            sensorProvider.valueRelay
                .doFinally { stoppable.stop() }
                .subscribe { observer(it) }
        }
    }
}
