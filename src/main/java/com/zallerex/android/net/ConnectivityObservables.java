/*
 * Creates and registers one connectivity observable when the class loads, and returns that same
 * instance to every caller.
 */
package com.zallerex.android.net;

/**
 * 提供管理和网络状态相关的Observable
 */
public final class ConnectivityObservables {
    private static final ConnectivityStateObservable connectivityObservable = ConnectivityReceiverImpl.Companion.createAndRegister();

    public static final ConnectivityStateObservable getConnectivityObservable() {
        return connectivityObservable;
    }
}
