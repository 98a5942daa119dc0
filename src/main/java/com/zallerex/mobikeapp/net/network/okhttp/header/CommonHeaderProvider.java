/*
 * Implements ParamSigner to produce OkHttp Headers. Each instance builds a fixed header set once,
 * from app version, channel code, SDK level and Android id. Every other method here is native. The
 * static block runs during class initialization, which finishes before the first instance's fields
 * are built.
 */
package com.zallerex.mobikeapp.net.network.okhttp.header;

import android.os.Build;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.app.ModelAppHolderKt;
import com.zallerex.mobikeapp.net.common.ParamSigner;
import com.zallerex.utils.DeviceIdSource;

import java.util.Map;
import java.util.Random;

import mt.protect.Installer;

import okhttp3.Headers;

public final class CommonHeaderProvider implements ParamSigner<Headers> {

    /**
     * Built in the field initializer, so AppContext and the model app must be ready before
     * construction. OkHttp's Headers.Builder.add throws on a null value, so a null androidId makes
     * the constructor fail.
     */
    private final Headers headers = new Headers.Builder()
            .add("version", AppContext.get().getVersionName())
            .add("versionCode", String.valueOf(AppContext.get().getVersionCode()))
            .add("platform", "1")
            .add("mainSource", "4002")
            .add("subSource", String.valueOf(ModelAppHolderKt.getModelApp().getChannelCode()))
            .add("os", String.valueOf(Build.VERSION.SDK_INT))
            .add("androidId", DeviceIdSource.INSTANCE.getAndroidId(AppContext.get()))
            .build();

    static {
        Installer.installClass(CommonHeaderProvider.class, 536870924);
    }

    private final native Headers.Builder a(Headers.Builder builder, String key, Double val);

    private final native Headers.Builder a(Headers.Builder builder, String key, Long val);

    private final native Headers.Builder a(Headers.Builder builder, String key, String val);

    private final native void a(Headers.Builder builder);

    private final native Headers.Builder d();

    @Override
    public native Headers a(Map<String, String> params);

    public native Headers a();

    public native Random b();

    public native Headers b(Map<String, String> params);

    public native String c();
}
