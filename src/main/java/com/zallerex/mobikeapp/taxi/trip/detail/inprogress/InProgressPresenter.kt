/*
 * Presenter for the in-progress trip screen. It forwards trip-state and driver-location changes
 * from TripStateManager to a nullable callback, and it sends cancel-fee and cancel-order requests.
 * startObserving registers one observer on each holder, and stopObserving removes them; the
 * registered lambdas capture this presenter and keep calling the callback until they are removed.
 * notifyStatus turns a status code into exactly one show* call, or none. Every callback use goes
 * through ?., so setting callback to null stops UI updates without any error.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.inprogress

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.CancelFeeResponse
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber
import java.util.Observer

class InProgressPresenter(var callback: TaxiInProgressUi?) {

  /**
   * The currently registered observers are kept so they can be removed later; each is null while
   * not observing.
   */
  private var statusObserver: Observer? = null
  private var locationObserver: Observer? = null

  fun startObserving() {
    // Any earlier observer is removed before a new one is registered, so calling startObserving
    // twice still leaves one observer on each holder.
    statusObserver?.let {
      TripStateManager.tripState.deleteObserver(it)
    }
    statusObserver = TripStateManager.tripState.observe {
      val status = it.status
      val data = it.data
      notifyStatus(status, data)
    }

    locationObserver?.let {
      TripStateManager.locationHolder.deleteObserver(it)
    }
    locationObserver = TripStateManager.locationHolder.observe { location ->
      notifyLocation(location)
    }
  }

  fun stopObserving() {
    statusObserver?.let {
      TripStateManager.tripState.deleteObserver(it)
    }
    statusObserver = null

    locationObserver?.let {
      TripStateManager.locationHolder.deleteObserver(it)
    }
    locationObserver = null
  }

  /**
   * Replays the cached trip state to the callback without a network call; nothing happens if no
   * state has been loaded yet.
   */
  fun refreshStatus(orderId: String) {
    val bean = TripStateManager.tripState.getValue()
    if (bean != null) {

      notifyStatus(bean.status, bean.data)
    }
  }

  /**
   * Same flow as the assigning screen's cancel-status query, without the meter flag. Success shows
   * the cancel dialog with cancelCopy, a failed response shows its code, an unparsable body gives
   * -100 and a transport failure gives -200.
   */
  fun cancelFee(orderId: String) {
    if (ServiceLocator.getServices().user.isLogin) {
      val userId = ServiceLocator.getServices().user.userId
      if (!userId.isNullOrEmpty()) {

        TripApi.queryCancelStatus(orderId, userId, object : RestClientBase() {
          override fun onStart() {
            Timber.d("start request cancel fee")
          }

          override fun onSuccess(result: RequestResult?) {
            TaxiLogger.log(result, "cancel fee", "success")

            val r = result?.result?.key
            val response = CancelFeeResponse.parse(r)
            if (response != null) {
              if (response.isSuccess()) {
                val content = response.data?.cancelCopy ?: ""
                callback?.showCancelDialog(content)
              } else {
                val code = response.code
                val message = response.message
                callback?.showError(code, message ?: "")
              }
            } else {
              Timber.d("request cancel error, $response")
              callback?.showError(-100, "")
            }
          }

          override fun onFinish() {
          }

          override fun onFailure(result: RequestResult?) {
            TaxiLogger.log(result, "cancel fee", "failed")
            callback?.showError(-200, "")
          }
        })

      } else {
        Timber.d("user id is empty")
      }
    } else {
      Timber.d("not login")
    }
  }

  /**
   * The cancel response is parsed as a CancelFeeResponse. On success the detail is reloaded with
   * status ARRIVED rather than the current status. Both parse and transport failures report -100
   * with an empty message.
   */
  fun cancelOrder(orderId: String) {
    if (ServiceLocator.getServices().user.isLogin) {
      val userId = ServiceLocator.getServices().user.userId
      if (!userId.isNullOrEmpty()) {

        TripApi.cancelTrip(orderId, userId, 3, "", object : RestClientBase() {
          override fun onStart() {
            Timber.d("start request cancel order")
          }

          override fun onSuccess(result: RequestResult?) {
            TaxiLogger.log(result, "cancel order", "success")
            val r = result?.result?.key
            val response = CancelFeeResponse.parse(r)
            if (response != null) {
              if (response.isSuccess()) {
                TripStateManager.loadTripDetail(orderId, TripConstants.ARRIVED)
              } else {
                val code = response.code
                val message = response.message
                callback?.showError(code, message ?: "")
              }
            } else {
              Timber.d("request cancel error, $response")
              callback?.showError(-100, "")
            }
          }

          override fun onFinish() {
          }

          override fun onFailure(result: RequestResult?) {
            TaxiLogger.log(result, "cancel order", "failed")
            callback?.showError(-100, "")
          }
        })

      } else {
        Timber.d("user id is empty")
      }
    } else {
      Timber.d("not login")
    }
  }

  /**
   * Statuses are checked in order, and ACCEPTED and ACCEPTED_ALT share showAccepted. For example,
   * SET_OUT with a null title gives showSetOut(driverInfo, ""), and ARRIVING without a readyTime
   * passes 0L. Any status not listed calls nothing.
   */
  private fun notifyStatus(status: Int, data: TripDetailBean?) {
    val driverInfo = data?.driverInfo
    val title = data?.title
    if (status == TripConstants.ARRIVED) {

      callback?.showArrived(driverInfo, "")
    } else if (status == TripConstants.ACCEPTED || status == TripConstants.ACCEPTED_ALT) {

      callback?.showAccepted(driverInfo, title?.received ?: "")
    } else if (status == TripConstants.ARRIVING) {
      val readyTime = data?.readyTime ?: 0L
      callback?.showArriving(driverInfo, readyTime, title?.ready ?: "")
    } else if (status == TripConstants.SET_OUT) {

      callback?.showSetOut(driverInfo, title?.setoff ?: "")
    } else if (status == TripConstants.START) {
      callback?.showStart(driverInfo, title?.start ?: "")
    }
  }

  /**
   * Logs the coordinates, then passes the point on unchanged.
   */
  private fun notifyLocation(point: LocationPoint) {
    Timber.d("on driver location: ${point.latitude}, ${point.longitude}")
    callback?.showDriverLocation(point)
  }
}
