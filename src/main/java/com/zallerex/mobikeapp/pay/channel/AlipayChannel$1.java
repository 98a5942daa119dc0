/*
 * REST callback for the Alipay channel. It keeps the channel and the Activity given at
 * construction, so both are at hand when native onSuccess or onFailure receives the RequestResult.
 */
package com.zallerex.mobikeapp.pay.channel;

import android.app.Activity;

import com.zallerex.mobikeapp.net.network.restClient.RequestResult;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;

import mt.protect.Installer;

class AlipayChannel$1 extends RestClientBase {
    final AlipayChannel channel;
    final Activity activity;

    static {
        Installer.installClass(AlipayChannel$1.class, 4194308);
    }

    AlipayChannel$1(AlipayChannel alipayChannel, Activity activity) {
        super();
        this.channel = alipayChannel;
        this.activity = activity;
    }

    @Override
    public native void onSuccess(RequestResult json);

    @Override
    public native void onFailure(RequestResult requestResult);
}
