/*
 * Backs the minibus home screen. On construction it fetches one banner ad for the Minibus business
 * type into adxInfo. loadApp and refreshTripAndLines then load the city's application settings
 * into appResponse, and the latest waiting order and recommended lines into waitInfo and
 * recommendLine. refreshTripAndLines needs appResponse to be set; without it, it calls loadApp,
 * which stores applicationId and cityName on MiniBusApi and then calls refreshTripAndLines again.
 * The order and line requests run only when the user is logged in.
 */
package com.zallerex.mobikeapp.minibus.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.minibus.api.MiniBusApi
import com.zallerex.mobikeapp.minibus.data.MiniBusAppResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusWaitInfoResponse
import com.zallerex.mobikeapp.viewmodel.BaseViewModel
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.engine.SingleSpotAd
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator

open class MinibusViewModel : BaseViewModel() {
    /**
     * This ad source is subscribed once, in init, for the lifetime of the view model.
     */
    private val adxEngine = SingleSpotAd(BusinessType.Minibus)


    val appResponse = MutableLiveData<MiniBusAppResponse>()
    val adxInfo = MutableLiveData<AdxInfo>()
    val waitInfo = MutableLiveData<MiniBusWaitInfoResponse>()
    val recommendLine = MutableLiveData<MiniBusRecommendLineResponse>()

    init {
        addDisposable(
                adxEngine
                        .fetch()
                        .doOnSubscribe(BannerRequestReporter)
                        .subscribe(Consumer {
                            // When toNullable yields null, nothing is posted and adxInfo keeps its
                            // value; only an error sets it to null.
                            it.toNullable()?.apply {
                                adxInfo.postValue(this)
                            }
                        }, Consumer {
                            adxInfo.postValue(null)
                        }))
    }


    /**
     * Saves the first app type's applicationId and the city name before publishing, so later
     * MiniBusApi calls see them; an empty appTypeList throws inside the consumer.
     */
    fun loadApp() {
        addDisposable(MiniBusApi.fetchApplications(ApiManager.getInstance().currentCityCode)
                .subscribe(Consumer {
                    MiniBusApi.applicationId = it.app.selectedApp.appTypeList[0].applicationId
                    MiniBusApi.cityName = it.app.selectedApp.cityName
                    appResponse.postValue(it)
                    refreshTripAndLines()
                }, EmptyErrorHandler))
    }

    fun refreshTripAndLines() {
        // This reads the current value, not a pending post, so the refresh goes ahead only after
        // appResponse has been set on the main thread.
        if (appResponse.value != null) {
            //获取拼车行程
            if (ServiceLocator.getInstance().accountService().isLoggedIn())
                addDisposable(MiniBusApi.getLatestNoTripOrder()
                        .subscribe({
                            // On failure each request posts null, replacing any earlier wait info
                            // or line list.
                            waitInfo.postValue(it)
                        }, {
                            waitInfo.postValue(null)
                        }))

            //获取推荐线路
            if (ServiceLocator.getInstance().accountService().isLoggedIn())
                addDisposable(MiniBusApi.fetchRecommendedLines()
                        .subscribe({
                            recommendLine.postValue(it)
                        }, {
                            recommendLine.postValue(null)
                        }))

        } else {
            // Defers the refresh: loadApp calls back here once the app response arrives.
            loadApp()
        }
    }


}
