package com.zallerex.mobikeapp.ebike.viewmodel

import com.zallerex.android.lazyNoSync
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.AdConfirmDialog
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.LingXiData
import com.zallerex.mobikeapp.livedata.EventLiveData
import com.zallerex.mobikeapp.viewmodel.BaseViewModel

class UnlockConfirmViewModel : BaseViewModel() {
    val dialogLiveData: EventLiveData<AdxInfo> by lazyNoSync {
        EventLiveData<AdxInfo>()
    }

    val adRequestLiveData:EventLiveData<List<Placement>> by lazyNoSync {
        EventLiveData<List<Placement>>()
    }
    val adResponseLiveData:EventLiveData<List<LingXiData>> by lazyNoSync {
        EventLiveData<List<LingXiData>>()
    }

    /**
     * Reports one request event and always one response event per placement, so request and
     * response counts stay matched.
     */
    fun requestAdConfirm(bikeId: String) {
        val placements:List<Placement> = listOf(Placement.ConfirmDialog)
        AdConfirmDialog(bikeId, BusinessType.Spock)
            .request()
            .doOnSubscribe {
                // Posted on subscribe, so the request event comes before any response.
                adRequestLiveData.postValue(placements)
            }
            .subscribe({
                // An empty result posts no dialog but still reports a response with a null event
                // id.
                val adInfo = it?.toNullable()
                adInfo?.run { dialogLiveData.postValue(adInfo) }
                val list = placements.map {
                    LingXiData(it.getCode(), adInfo?.recordInfo?.eventId)
                }
                adResponseLiveData.postValue(list)
            }, {
                val list = placements.map {
                    LingXiData(it.getCode(), null)
                }
                adResponseLiveData.postValue(list)
            }).let { addDisposable(it) }
    }
}
