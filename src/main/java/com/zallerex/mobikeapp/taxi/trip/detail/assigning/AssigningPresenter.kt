/*
 * Presenter for the assigning screen. It reads the shared trip state in TripStateManager to fill
 * the view, and sends trip API requests: cancel, pay for pickup, thanks fee and cancel-status
 * query. Each request first needs a logged-in user, and the cancel ones also need a non-empty user
 * id; if these checks fail, the method only logs. The request callbacks call
 * view.setMeterChecked(true) on start and false when a response or failure arrives. A code of 0
 * leads to loadTripDetail, which reloads through TripStateManager, and any other result goes to
 * view.showError.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.assigning

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.CancelFeeResponse
import com.zallerex.mobikeapp.car.api.response.OrderCancelResponse
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.base.ApiResponse
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class AssigningPresenter(private val view: TaxiAssigningUi) : TaxiAssigningController {

  /**
   * Shows the assigning state only when both orderDuration and waitConfigTime are present; a
   * missing create title becomes an empty string, and if either time is null the view is left
   * unchanged.
   */
  override fun reset() {
    val bean = TripStateManager.tripState.getValue()
    val data = bean?.data

    val orderCreateTime = data?.orderDuration
    val waitTime = data?.waitConfigTime
    val createText = data?.title?.create ?: ""
    if (orderCreateTime != null && waitTime != null) {
      view.showAssigning(orderCreateTime, waitTime, createText)
    } else {
      Timber.d("order createtime and waittime is empty")
    }
  }

  /**
   * Reloads the trip detail using the current status, or INIT if none is known.
   */
  fun loadTripDetail(orderId: String) {
    Timber.d("load trip detail $orderId")

    val bean = TripStateManager.tripState.getValue()
    val status = bean?.data?.status

    // Falls back to INIT when no trip state has been loaded, so a reload can still run
    // before the first detail arrives.
    TripStateManager.loadTripDetail(orderId, status ?: TripConstants.INIT)
  }

  /**
   * On code 0 the trip detail is reloaded and then view.release() runs. A non-zero or missing code
   * goes to showError with -100 as the fallback code, and a transport failure reports -200 with
   * "network error".
   */
  override fun cancelOrder(orderId: String) {
    Timber.d("cancel booking $orderId")

    if (ServiceLocator.getServices().user.isLogin) {
      val userId = ServiceLocator.getServices().user.userId
      if (!userId.isNullOrEmpty()) {
        TripApi.cancelTrip(orderId, userId, 3, "", object : RestClientBase() {
          override fun onStart() {
            Timber.d("start request cancel assign")
            view.setMeterChecked(true)
          }

          override fun onSuccess(result: RequestResult?) {
            TaxiLogger.log(result, "cancel assign", "success")
            // Cleared before parsing, so the view is reset even when the body cannot be parsed.
            view.setMeterChecked(false)

            val r = result?.result?.key
            val response = OrderCancelResponse.parseOrderCancelResponse(r)
            val message = response?.message
            val code = response?.code

            // Example: a body with code 0 reloads and releases; code 5 with message "x" gives
            // showError(5, "x"); a null or unparsable body gives showError(-100, "").
            if (response != null && response.code == 0) {
              loadTripDetail(orderId)
              view.release()

            } else {
              view.showError(code ?: -100, message ?: "")
            }
          }

          override fun onFinish() {
          }

          override fun onFailure(result: RequestResult?) {
            TaxiLogger.log(result, "cancel assign", "failed")
            view.setMeterChecked(false)
            view.showError(-200, "network error")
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
   * Calls payForPickup and handles the result through parseResultBody. Code 0 reloads the trip
   * detail; any other code is shown as an error. A failure only clears the meter flag.
   */
  override fun setMeter(orderId: String, meter: Boolean) {
    Timber.d("byMeter $orderId")

    if (ServiceLocator.getServices().user.isLogin) {
      TripApi.payForPickup(orderId, object : RestClientBase() {
        override fun onStart() {
          view.setMeterChecked(true)
        }

        override fun onSuccess(result: RequestResult?) {
          view.setMeterChecked(false)

          TaxiLogger.log(result, "byMeter", "success")
          val resultBody = result?.result?.key
          val responseBody = parseResultBody(resultBody)
          val message = responseBody?.message
          val code = responseBody?.code
          if (responseBody != null && responseBody.code == 0) {
            loadTripDetail(orderId)
          } else {
            view.showError(code ?: -100, message ?: "")
          }
        }

        override fun onFinish() {
        }

        override fun onFailure(result: RequestResult?) {
          view.setMeterChecked(false)
        }
      })
    } else {
      Timber.d("not login")
    }
  }

  /**
   * Submits fee as the thanks fee for orderId and handles the result exactly as setMeter does.
   */
  override fun pay(orderId: String, fee: Int) {
    if (ServiceLocator.getServices().user.isLogin) {

      TripApi.submitTaxiThanksFee(fee, orderId, object : RestClientBase() {
        override fun onStart() {
          view.setMeterChecked(true)
        }

        override fun onSuccess(result: RequestResult?) {
          view.setMeterChecked(false)

          TaxiLogger.log(result, "addThx", "success")
          val resultBody = result?.result?.key
          val responseBody = parseResultBody(resultBody)
          val message = responseBody?.message
          val code = responseBody?.code
          if (responseBody != null && responseBody.code == 0) {
            loadTripDetail(orderId)
          } else {
            view.showError(code ?: -100, message ?: "")
          }
        }

        override fun onFinish() {
        }

        override fun onFailure(result: RequestResult?) {
          view.setMeterChecked(false)
        }
      })

    } else {
      Timber.d("not login")
    }
  }

  /**
   * Asks the server for the cancel status before cancelling. The meter flag is set on start and
   * cleared at the end of onSuccess, whichever branch ran, or in onFailure after an error with
   * code -200.
   */
  override fun requestCancel(orderId: String) {
    if (ServiceLocator.getServices().user.isLogin) {
      val userId = ServiceLocator.getServices().user.userId
      if (!userId.isNullOrEmpty()) {
        TripApi.queryCancelStatus(orderId, userId, object : RestClientBase() {
          override fun onStart() {
            Timber.d("start request cancel fee")
            view.setMeterChecked(true)
          }

          override fun onSuccess(result: RequestResult?) {
            TaxiLogger.log(result, "cancel fee", "success")

            val r = result?.result?.key
            val response = CancelFeeResponse.parse(r)
            if (response != null) {
              // Success is judged by CancelFeeResponse.isSuccess() rather than by comparing the
              // code with 0 as the other calls do; the dialog text is cancelCopy, or empty when it
              // is absent.
              if (response.isSuccess()) {
                val content = response.data?.cancelCopy ?: ""
                view.showCancelDialog(content)
              } else {
                val code = response.code
                val message = response.message
                view.showError(code, message ?: "")
              }
            } else {
              // response is always null in this branch, so the response logged here is null.
              Timber.d("request cancel error, $response")
              view.showError(-100, "")
            }

            view.setMeterChecked(false)
          }

          override fun onFinish() {
          }

          override fun onFailure(result: RequestResult?) {
            TaxiLogger.log(result, "cancel fee", "failed")
            view.showError(-200, "")
            view.setMeterChecked(false)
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
   * A null input returns null at once. Malformed JSON is caught, its stack trace printed and null
   * returned, so callers take their -100 error branch instead of crashing.
   */
  private fun parseResultBody(resultBody: String?): ApiResponse<Any>? {
    resultBody ?: return null

    var responseBody: ApiResponse<Any>? = null
    try {

      responseBody = Gson().fromJson<ApiResponse<Any>>(resultBody, ResultTypeToken().type)

    } catch (e: Exception) {
      e.printStackTrace()
    }

    return responseBody
  }

  /**
   * A TypeToken subclass keeps the generic ApiResponse<Any> type at runtime for Gson, which type
   * erasure would otherwise lose; the data field is parsed as an untyped Any.
   */
  private class ResultTypeToken : TypeToken<ApiResponse<Any>>()
}
