/*
 * Fetches a splash ad from the ads resource endpoint on a short-lived background thread and stores
 * the first returned ad info in AdxInfoCache. It reports a reason to AdxTracker when the request,
 * the status or the data is unusable. loadSplash calls requestResource, which builds the query and
 * makes the call, and then hands the result to handleResponse to parse. A single shared instance
 * is reached through instance, which also forwards ad event pings to inMobiApi and only logs their
 * results.
 */
package com.zallerex.mobikeapp.splash

import android.os.Handler
import android.os.HandlerThread
import com.gojuno.koptional.toOptional
import com.zallerex.android.getDensity
import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.adx.inMobiApi
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.data.SplashReason
import com.zallerex.modeladx.engine.AdxInfoCache
import com.zallerex.modeladx.http.AdxResponse
import io.reactivex.functions.Consumer
import okhttp3.Response
import timber.log.Timber

class SplashAdLoader private constructor() {

    private var thread: HandlerThread? = null


    fun loadSplash(deviceDsp: String?, requiredImageSize: String?) {
        // Each call makes and starts a new HandlerThread, and the field keeps only the latest one
        // so that handleResponse can quit its looper.
        thread = HandlerThread("splash")
        thread?.start()
        // The request runs on the background looper because ApiClient().a is a blocking network
        // call.
        Handler(thread!!.looper).post {
            try {
                // orderId, parkingType and spockType are null here, so only businessId, spotId,
                // density and any non-empty deviceDSP and requiredImageSize are sent. A null
                // deviceDsp becomes empty and is left out.
                val response = requestResource(
                    BusinessType.Zallerex, Placement.Splash, deviceDsp ?: "",
                    null, null, null, requiredImageSize
                )
                handleResponse(response)
                thread?.quit()
            } catch (e: Exception) {
                // Exceptions thrown while parsing in handleResponse also end up here, which quits
                // the thread and reports a failed request.
                thread?.quit()
                AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
            }
        }
    }

    /**
     * Event 0 needs both ids, and event 1 needs a non-empty appId; any other value does nothing.
     */
    fun reportAdEvent(eventType: Int, appId: String?, slotId: String?) {
        when (eventType) {
            0 ->
                if (appId != null && slotId != null) {
                    inMobiApi.fetchWithUserAgent(appId, slotId)
                        .subscribe(MobiSuccessLogger, MobiErrorLogger)
                }
            1 ->
                if (appId != null && appId.isNotEmpty()) {
                    inMobiApi.fetch(appId)
                        .subscribe(GdtSuccessLogger, GdtErrorLogger)
                }
        }
    }

    /**
     * When the call throws, this returns null after a failed request has already been reported, so
     * callers must not report it again.
     */
    private fun requestResource(
        businessType: BusinessType,
        placement: Placement,
        dsps: String,
        orderId: String?,
        parkingType: Int?,
        spockType: Int?,
        requiredImageSize: String?
    ): Response? {
        val params = MapBuilder.buildMap(
            "businessId", businessType.code,
            "spotId", placement.code
        )

        if (dsps.isNotEmpty()) {
            params.put("deviceDSP", dsps)
        }

        if (orderId != null) {
            params.put("orderId", orderId)
        }

        // Density is rounded to the nearest whole number, so a density of 2.625 is sent as "3".
        params.put("density", Math.round(getDensity()).toString())

        if (parkingType != null) {
            params.put("parkingType", parkingType.toString())
        }

        if (spockType != null) {
            params.put("spockType", spockType.toString())
        }

        if (requiredImageSize != null && requiredImageSize.isNotEmpty()) {
            params.put("requiredImageSize", requiredImageSize)
        }

        return try {
            ApiClient().a("/api/ads-hermes/resource", params as Map<String, Any>)
        } catch (e: Exception) {
            AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
            null
        }
    }

    /**
     * A null response or body is dropped without a report, and a non-200 status is reported as
     * failed. The body is read once into a string, since OkHttp allows only one read. That string
     * is parsed twice: first for the business code, then for the ad infos.
     */
    private fun handleResponse(response: Response?) {
        response ?: return
        val body = response.body()
        if (body != null) {
            if (response.code() == 200) {
                val bodyString = body.string()
                val baseResponse = BaseResponse.parse(bodyString)
                // Codes 0 and 320 both count as success; any other code reports a failed request
                // and quits the looper.
                if (baseResponse.code == 0 || baseResponse.code == 320) {
                    val infos = AdxResponse.parse(bodyString).data.infos
                    if (infos.isNotEmpty()) {
                        // Only the first info is cached, wrapped as an Optional.
                        AdxInfoCache.update(infos.firstOrNull().toOptional())
                    } else {
                        AdxTracker.reportExperimentGroup(SplashReason.emptyData(), false)
                    }

                } else {
                    Timber.d("splash---fail--->")
                    AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
                    thread?.looper?.quit()
                }
            } else {
                AdxTracker.reportExperimentGroup(SplashReason.requestFailed(), false)
            }
        }
    }

    /**
     * The holder object creates the single SplashAdLoader on first access, and because the
     * constructor is private, instance is the only way to reach it.
     */
    private object SplashAdLoaderHolder {
        val loader = SplashAdLoader()
    }

    companion object {
        val instance = SplashAdLoaderHolder.loader
    }


    /**
     * Each logger object casts the emitted value to String or Throwable before writing it to
     * Timber.
     */
    private object MobiSuccessLogger : Consumer<Any> {
        override fun accept(mobiResponse: Any) {
            logMobiResponse(mobiResponse as String)
        }

        private fun logMobiResponse(mobiResponse: String) {
            Timber.d("mobiResponse------$mobiResponse")
        }
    }

    private object MobiErrorLogger : Consumer<Any> {
        override fun accept(mobiError: Any) {
            logMobiError(mobiError as Throwable)
        }

        private fun logMobiError(mobiError: Throwable) {
            Timber.d("mobiResponse------$mobiError")
        }
    }

    private object GdtSuccessLogger : Consumer<Any> {
        override fun accept(gdtResponse: Any) {
            logGdtResponse(gdtResponse as String)
        }

        private fun logGdtResponse(gdtResponse: String) {
            Timber.d("gdtResponse------$gdtResponse")
        }
    }

    private object GdtErrorLogger : Consumer<Any> {
        override fun accept(gdtError: Any) {
            logGdtError(gdtError as Throwable)
        }

        private fun logGdtError(gdtError: Throwable) {
            Timber.d("gdtResponse------$gdtError")
        }
    }

}
