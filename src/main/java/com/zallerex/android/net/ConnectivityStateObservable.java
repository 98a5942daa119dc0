/*
 * Abstract stream of network state as an Optional NetworkInfo; subclasses also return the latest
 * value directly through currentNetworkInfo.
 */
package com.zallerex.android.net;

import android.net.NetworkInfo;

import com.gojuno.koptional.Optional;
import com.zallerex.rxjava.ValueObservable;

import mt.protect.MTProtect;

/**
 * 网络状况变化的Observable
 */
@MTProtect(withInner = true)
public abstract class ConnectivityStateObservable extends ValueObservable<Optional<NetworkInfo>> {
    public abstract Optional<NetworkInfo> currentNetworkInfo();

}
