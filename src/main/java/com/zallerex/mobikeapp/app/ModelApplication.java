/*
 * Base application that owns a cache created against itself, an integer set through
 * setPendingValue, and a channel code resolved during initialize. initialize runs the parent setup
 * first and then reads the channel, so getChannelCode returns the default 1 until initialize has
 * run. Subclasses must supply the location recorder.
 */
package com.zallerex.mobikeapp.app;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.zallerex.android.app.AndroidApplication;
import com.zallerex.android.app.AppContext;
import com.zallerex.app.cache.ZallerexCache;
import com.zallerex.mobikeapp.locationrecorder.LocationRecorder;

public abstract class ModelApplication extends AndroidApplication {

    private final ZallerexCache cache = new ZallerexCache(this);

    public final ZallerexCache getCache() {
        return cache;
    }

    private int pendingValue;

    public final void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }

    @Override
    public void initialize() {
        super.initialize();
        this.initChannelCode();
    }

    private int channelCode = 1;

    public final int getChannelCode() {
        return channelCode;
    }

    // Reads the channel written into the APK; falls back to 1 when absent.
    private void initChannelCode() {
        // A numeric channel such as "7" gives 7, while a non-numeric one such as "beta" makes
        // parseInt throw; the exception is printed and the default 1 stays in place.
        try {
            Context ctx = AppContext.get();
            String channel = WalleChannelReader.getChannel(ctx);
            if (TextUtils.isEmpty(channel)) {
                channelCode = 1;
                return;
            }
            try {
                channelCode = Integer.parseInt(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract LocationRecorder getLocationRecorder();

}
