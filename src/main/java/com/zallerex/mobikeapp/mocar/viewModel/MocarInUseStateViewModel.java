/*
 * View model that holds two LiveData streams for an order in use, car info and end-of-order data;
 * callers both observe and write them through the getters.
 */
package com.zallerex.mobikeapp.mocar.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.zallerex.mobikeapp.mocar.data.MocarCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderData;

public final class MocarInUseStateViewModel extends ViewModel {

    private final MutableLiveData<MocarCarInfo> carInfoLiveData = new MutableLiveData();
    private final MutableLiveData<MocarEndOrderData> endOrderLiveData = new MutableLiveData();

    public final MutableLiveData<MocarCarInfo> getCarInfoLiveData() {
        return this.carInfoLiveData;
    }

    public final MutableLiveData<MocarEndOrderData> getEndOrderLiveData() {
        return this.endOrderLiveData;
    }

    protected void onCleared() {
        super.onCleared();
        // postValue delivers later on the main thread, so observers still registered at that point
        // receive null on both streams.
        this.carInfoLiveData.postValue(null);
        this.endOrderLiveData.postValue(null);
    }
}
