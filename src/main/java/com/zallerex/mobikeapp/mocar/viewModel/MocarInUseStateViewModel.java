package com.zallerex.mobikeapp.mocar.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.j;

import com.zallerex.mobikeapp.mocar.data.MocarCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderData;

public final class MocarInUseStateViewModel extends ViewModel {

    private final j<MocarCarInfo> carInfoLiveData = new j();
    private final j<MocarEndOrderData> endOrderLiveData = new j();

    public final j<MocarCarInfo> getCarInfoLiveData() {
        return this.carInfoLiveData;
    }

    public final j<MocarEndOrderData> getEndOrderLiveData() {
        return this.endOrderLiveData;
    }

    protected void onCleared() {
        super.onCleared();
        this.carInfoLiveData.postValue(null);
        this.endOrderLiveData.postValue(null);
    }
}
