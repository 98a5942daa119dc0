/*
 * Fetches splash-ad data on the IntentService worker thread and stores the first returned ad info
 * in AdxInfoCache. onHandleIntent reads the optional extras, requestAds turns them into a
 * parameter map and returns an okhttp Response or null, and handleResponse checks the HTTP and
 * body codes before parsing. Failures are reported to AdxTracker as SplashReason.requestFailed or
 * emptyData. A null response is not reported again in handleResponse, because requestAds has
 * already reported it.
 */
package com.zallerex.mobikeapp.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.gojuno.koptional.toOptional
import com.zallerex.android.getDensity
import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.util.Logger
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.data.SplashReason
import com.zallerex.modeladx.engine.AdxInfoCache
import com.zallerex.modeladx.http.AdxResponse
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Response

class SplashService : IntentService("SplashAd") {

    /**
     * Sent as the businessId and spotId parameters on every request from this service.
     */
    private val businessType: BusinessType = BusinessType.Zallerex
    private val spotType: Placement = Placement.Splash
    private val disposables = CompositeDisposable()

    companion object {

        // The intent carries no extras, so a service started this way sends neither deviceDSP nor
        // requiredImageSize.
        fun createIntent(
            context: Context
        ): Intent {
            return Intent(context, SplashService::class.java)
        }
    }

    /**
     * IntentService delivers intents here one at a time on its worker thread, so the blocking
     * request and parsing stay off the main thread. A null intent is ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val dsp = it.getStringExtra("dsp")
            val requiredImageSize = it.getStringExtra("requiredImageSize")
            // A missing dsp extra becomes "", which requestAds treats as absent.
            val response = requestAds(businessType, spotType, dsp
                    ?: "", requiredImageSize = requiredImageSize)
            // Exceptions thrown while reading or parsing the body end up here and are reported as
            // requestFailed.
            try {
                handleResponse(response)
            } catch (ex: Exception) {
                AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
                Logger.log("parse---fail--->$ex")
            }
        }
    }

    /**
     * Runs only when both the response and its body are non-null.
     */
    private fun handleResponse(response: Response?) {
        response?.body()?.let {
            if (response.code() == 200) {
                //请求到线上获取数据
                val bodyStr: String = it.string()
                val baseResponse = BaseResponse.parse(bodyStr)
                // Body codes 0 and 320 are both treated as success. Any other code is logged and
                // reported as requestFailed.
                if (baseResponse.code == 0 || baseResponse.code == 320) {
                    //解析
                    val splashData = AdxResponse.parse(bodyStr).data.infos
                    if (splashData.isNotEmpty()) {
                        //获取广告信息成功
                        AdxInfoCache.update(splashData.firstOrNull().toOptional())
                    } else {
                        AdxTracker.reportExperimentGroup(SplashReason.emptyData(), false)
                    }
                } else {
                    Logger.log("splash---fail--->")
                    AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
                }
            } else {
                // Any HTTP status other than 200 counts as a failed request, whatever the body
                // contains.
                AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false);
            }
        }
    }

    /**
     * The call in onHandleIntent passes no orderId, parkingType or spockType, so those keys are
     * never added from there.
     */
    private fun requestAds(
        adxType: BusinessType,
        spot: Placement,
        dsp: String,
        orderId: String? = null,
        parkingType: Int? = null,
        spockType: Int? = null,
        requiredImageSize: String? = null
    ): Response? {
        val params = MapBuilder.buildMap(
            "businessId",
            adxType.code,
            "spotId",
            spot.code
        )
        if (dsp.isNotEmpty()) {
            params["deviceDSP"] = dsp
        }
        orderId?.let { params["orderId"] = it }
        // The density is rounded to a whole number, so 2.625 is sent as "3".
        params["density"] = java.lang.Math.round(getDensity()).toString()
        parkingType?.let { params["parkingType"] = it.toString() }
        spockType?.let { params["spockType"] = it.toString() }
        requiredImageSize?.let {
            if (it.isNotEmpty()) {
                params["requiredImageSize"] = it
            }
        }
        // A thrown exception is reported here and turned into null, so handleResponse then does
        // nothing and the failure is not reported twice.
        return try {
            ApiClient().a("/api/ads-hermes/resource", params as Map<String, Any>)
        } catch (ex: Exception) {
            AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("service------>onDestroy")
        disposables.dispose()
    }
}
