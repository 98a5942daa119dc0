/*
 * Abstract; the app registers one with PluginManager.registerNetworkPlugin, and getNetworkPlugin
 * throws IllegalStateException until it does.
 */
package com.meituan.passport.plugins;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.List;

/**
 * How the passport reaches its server: the call factory, the environment (1 online, 2 test,
 * 3 other) and the interceptors each request passes.
 */
public abstract class NetworkPlugin {

    public abstract RawCall.Factory getCallFactory();

    public abstract int getEnv();

    public abstract List<Interceptor> getInterceptors();
}
