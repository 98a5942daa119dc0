package com.zallerex.mobikeapp.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import app.logging.AppLogger
import com.common.convert.ListConverter
import com.zallerex.android.DeviceUtil
import com.zallerex.common.util.MapUtil
import com.zallerex.mobikeapp.adx.AdxReporter
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.network.request.HermesRequest
import com.zallerex.modeladx.model.AdxBusinessType
import com.zallerex.modeladx.model.AdxSpot
import com.zallerex.modeladx.model.ReportType
import com.zallerex.modeladx.engine.AdxEngine
import com.zallerex.modeladx.http.AdxResponse
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Response

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, and stops itself
 * afterwards, so the blocking network call here does not block the main thread.
 */
class SplashService : IntentService("SplashAd") {

    private val businessType: AdxBusinessType.Biz = AdxBusinessType.Biz.START_SHOW
    private val spotType: AdxSpot.Spot = AdxSpot.Spot.SPLASH
    private val disposables = CompositeDisposable()

    companion object {

        fun createIntent(
            context: Context
        ): Intent {
            // No extras are put here, so "dsp" and "requiredImageSize" read as null and are left
            // out of the request.
            val intent = Intent(context, SplashService::class.java)
            return intent
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val dsp = it.getStringExtra("dsp")
            val requiredImageSize = it.getStringExtra("requiredImageSize")
            // A missing dsp becomes an empty string, which requestAds treats as absent.
            val response = requestAds(businessType, spotType, dsp
                    ?: "", requiredImageSize = requiredImageSize)
            // Parsing failures are reported as a resource failure instead of crashing the worker
            // thread.
            try {
                handleResponse(response)
            } catch (ex: Exception) {
                AdxReporter.report(ReportType.Kind.ADX_RESOURCE_FAIL, false)
                AppLogger.log("parse---fail--->$ex")
            }
        }
    }

    private fun handleResponse(response: Response?) {
        // A null response has already been reported in requestAds. A response without a body is
        // dropped without any report.
        response?.body()?.let {
            if (response.code() == 200) {
                //请求到线上获取数据
                val bodyStr: String = it.string()
                val baseResponse = BaseResponse.parse(bodyStr)
                // Codes 0 and 320 are both accepted as success. Any other code counts as a
                // resource failure.
                if (baseResponse.code == 0 || baseResponse.code == 320) {
                    //解析
                    val splashData = AdxResponse.parse(bodyStr).data.infos
                    // An empty list is reported as "no ad" rather than as a failure.
                    if (splashData.isNotEmpty()) {
                        //获取广告信息成功
                        AdxEngine.Loader.loadAds(ListConverter.convert(splashData.toList()))
                    } else {
                        AdxReporter.report(ReportType.Kind.ADX_NO_AD, false)
                    }
                } else {
                    AppLogger.log("splash---fail--->")
                    AdxReporter.report(ReportType.Kind.ADX_RESOURCE_FAIL, false)
                }
            } else {
                AdxReporter.report(ReportType.Kind.ADX_RESOURCE_FAIL, false);
            }
        }
    }

    private fun requestAds(
        adxType: AdxBusinessType,
        spot: AdxSpot,
        dsp: String,
        orderId: String? = null,
        parkingType: Int? = null,
        spockType: Int? = null,
        requiredImageSize: String? = null
    ): Response? {
        val params = MapUtil.buildParams(
            "businessId",
            adxType.businessId(),
            "spotId",
            spot.spotId()
        )
        if (dsp.isNotEmpty()) {
            params["deviceDSP"] = dsp
        }
        orderId?.let { params["orderId"] = it }
        // Density is rounded to the nearest whole number, e.g. 2.75 gives "3" and 1.5 gives "2".
        params["density"] = java.lang.Math.round(DeviceUtil.density()).toString()
        parkingType?.let { params["parkingType"] = it.toString() }
        spockType?.let { params["spockType"] = it.toString() }
        // An empty size string is omitted, the same as null.
        requiredImageSize?.let {
            if (it.isNotEmpty()) {
                params["requiredImageSize"] = it
            }
        }
        // Network errors return null after reporting, so callers never see the exception.
        return try {
            HermesRequest().execute("/api/ads-hermes/resource", params)
        } catch (ex: Exception) {
            AdxReporter.report(ReportType.Kind.ADX_RESOURCE_FAIL, false)
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("service------>onDestroy")
        disposables.dispose()
    }
}
