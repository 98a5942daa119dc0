/*
 * Requests the confirm-dialog ad for a bike and reports progress through three single-event live
 * data: the placements asked for, the ad to show, and one result per placement.
 */
package com.zallerex.mobikeapp.ebike.viewmodel

import com.zallerex.android.lazyNoSync
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.ConfirmDialogAd
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.LingXiData
import com.zallerex.mobikeapp.livedata.SingleEventLiveData
import com.zallerex.mobikeapp.viewmodel.BaseViewModel

class UnlockConfirmViewModel : BaseViewModel() {
    val dialogLiveData: SingleEventLiveData<AdxInfo> by lazyNoSync {
        SingleEventLiveData<AdxInfo>()
    }

    val adRequestLiveData:SingleEventLiveData<List<Placement>> by lazyNoSync {
        SingleEventLiveData<List<Placement>>()
    }
    val adResponseLiveData:SingleEventLiveData<List<LingXiData>> by lazyNoSync {
        SingleEventLiveData<List<LingXiData>>()
    }

    fun requestAdConfirm(bikeId: String) {
        val placements:List<Placement> = listOf(Placement.ConfirmDialog)
        ConfirmDialogAd(bikeId, BusinessType.Spock)
            .fetch()
            .doOnSubscribe {
                adRequestLiveData.postValue(placements)
            }
            .subscribe({
                val adInfo = it?.toNullable()
                // The ad is posted only when the result is non-null, but a response list is posted
                // either way, carrying the ad's eventId or null.
                adInfo?.run { dialogLiveData.postValue(adInfo) }
                val list = placements.map {
                    LingXiData(it.code, adInfo?.recordInfo?.eventId)
                }
                adResponseLiveData.postValue(list)
            }, {
                val list = placements.map {
                    LingXiData(it.code, null)
                }
                adResponseLiveData.postValue(list)
            }).let { addDisposable(it) }
    }
}
