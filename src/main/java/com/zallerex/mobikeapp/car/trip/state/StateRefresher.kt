/*
 * Polls trip status and driver location for an order in two independent repeating loops on a
 * main-thread Handler. Each start call clamps its configured interval, marks its loop active and
 * hands off to a worker. The worker cancels any pending post and schedules that loop's shared
 * runnable. Each run requests data through TripStateManager and reschedules itself with later set,
 * until the matching stop call clears the flag and removes the post.
 */
package com.zallerex.mobikeapp.car.trip.state

import android.os.Handler
import android.os.Looper
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import timber.log.Timber

class StateRefresher {
  /**
   * Checked at the top of each run, so a run reached after the stop call returns without
   * requesting or rescheduling.
   */
  private var tripRefreshing = false
  private var driverRefreshing = false

  /**
   * Applies until setTripInterval or setDriverInterval changes it; start calls clamp the interval
   * into the range given by minDelay and maxDelay.
   */
  private val defaultInterval = 5.seconds.inWholeMilliseconds
  private val minDelay = 2.seconds.inWholeMilliseconds
  private val maxDelay = 60.seconds.inWholeMilliseconds

  /**
   * Bound to the main looper, so every run, and the flags it reads, executes on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * One runnable per loop is reused, and its fields are overwritten on each scheduling, so each
   * loop polls only one order at a time.
   */
  private val tripRunnable = TripRefreshTask()
  private val driverRunnable = DriverRefreshTask()

  private var tripInterval: Long = defaultInterval
  private var driverInterval: Long = defaultInterval

  inner class TripRefreshTask(
      var intervalMillis: Long = defaultInterval,
      var orderId: String = "",
  ) : Runnable {
    override fun run() {
      if (!tripRefreshing) {
        Timber.d("refresh worker not started")
        return
      }

      requestTripState(orderId)
      startTripStateWorker(intervalMillis, orderId, true)
    }
  }

  inner class DriverRefreshTask(
      var intervalMillis: Long = defaultInterval,
      var orderId: String = "",
  ) : Runnable {
    override fun run() {
      if (!driverRefreshing) {
        Timber.d("diver refresh not stated")
        return
      }
      requestDriverLocation(orderId)
      startDriverLocationWorker(intervalMillis, orderId, true)
    }
  }

  /**
   * Only read by the next startTripRefresh call; a loop already running keeps the interval stored
   * in its runnable.
   */
  fun setTripInterval(interval: Long) {
    tripInterval = interval
  }

  fun setDriverInterval(interval: Long) {
    driverInterval = interval
  }

  /**
   * Example: a tripInterval of 1000 gives 2000, 90000 gives 60000, and 5000 stays 5000.
   */
  private fun computeTripDelay(index: Int) = min(max(tripInterval, minDelay), maxDelay)

  private fun computeDriverDelay(index: Int) = min(max(driverInterval, minDelay), maxDelay)

  fun startTripRefresh(orderId: String, index: Int, later: Boolean) {
    val delay = computeTripDelay(index)
    Timber.d("trip state refresh start $delay, $orderId, $index, later:$later")

    tripRefreshing = true
    // With a blank id the flag is still set to true, but nothing is scheduled.
    if (orderId.isBlank()) {
      Timber.d("orderId not set")
      return
    }
    startTripStateWorker(delay, orderId, later)
  }

  fun stopTripRefresh() {
    Timber.d("trip state refresh stop")
    tripRefreshing = false
    handler.removeCallbacks(tripRunnable)
  }

  /**
   * Argument order differs from startTripRefresh, with index coming before orderId.
   */
  fun startDriverRefresh(index: Int, orderId: String, later: Boolean) {
    val delay = computeDriverDelay(index)
    Timber.d("driver location refresh start $delay, $orderId, $index, later:$later")

    driverRefreshing = true
    if (orderId.isBlank()) {
      Timber.d("orderId not set")
      return
    }
    startDriverLocationWorker(delay, orderId, later)
  }

  fun stopDriverRefresh() {
    Timber.d("driver location refresh stop")
    driverRefreshing = false
    handler.removeCallbacks(driverRunnable)
  }

  private fun requestTripState(orderId: String) {
    Timber.d("request trip state: $orderId")
    TripStateManager.loadTripStatus(orderId)
  }

  private fun requestDriverLocation(orderId: String) {
    Timber.d("request driver location $orderId")
    TripStateManager.requestDriverLocation(orderId)
  }

  private fun startTripStateWorker(
      intervalMillis: Long,
      orderId: String?,
      later: Boolean,
  ) {
    Timber.d("start state refresh: $orderId, $intervalMillis, later:$later")

    // Cancelling first keeps at most one pending trip run, so a blank orderId also cancels an
    // active loop.
    handler.removeCallbacks(tripRunnable)

    if (orderId.isNullOrBlank()) {
      Timber.d("do not start state refresh, orderId is empty")
      return
    }

    // The unclamped interval is stored below, so this floor is applied again on each reschedule.
    val delay = max(minDelay, intervalMillis)

    tripRunnable.orderId = orderId
    tripRunnable.intervalMillis = intervalMillis

    if (later) {
      handler.postDelayed(tripRunnable, delay)
    } else {
      handler.post(tripRunnable)
    }
  }

  private fun startDriverLocationWorker(
      intervalMillis: Long,
      orderId: String?,
      later: Boolean,
  ) {
    Timber.d("start driver location refresh: $intervalMillis, $orderId, later:$later")

    handler.removeCallbacks(driverRunnable)

    if (orderId.isNullOrBlank()) {
      Timber.d("do not start refresh driver, orderId is empty")
      return
    }

    // Unlike the trip worker, this floor is one second, and the clamped value is what gets stored
    // in the runnable.
    val delay = intervalMillis.coerceAtLeast(1000)

    driverRunnable.orderId = orderId
    driverRunnable.intervalMillis = delay

    if (later) {
      handler.postDelayed(driverRunnable, delay)
    } else {
      handler.post(driverRunnable)
    }
  }
}
