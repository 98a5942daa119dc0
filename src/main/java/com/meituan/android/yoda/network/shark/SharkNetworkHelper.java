package com.meituan.android.yoda.network.shark;

import android.content.Context;

import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelper;

/**
 * The verification's requests over the group's long-lived tunnel: the same requests as
 * RetrofitNetworkHelper's, which the tunnel carries unchanged.
 */
public final class SharkNetworkHelper extends RetrofitNetworkHelper {

    private static final SharkNetworkHelper INSTANCE = new SharkNetworkHelper();

    public static SharkNetworkHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized SharkNetworkHelper initialize(Context context) {
        super.initialize(context);
        return this;
    }
}
