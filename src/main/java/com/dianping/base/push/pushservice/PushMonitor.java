package com.dianping.base.push.pushservice;

import android.content.Context;
import com.dianping.monitor.impl.a;

public class PushMonitor extends a {
    public PushMonitor(Context context, int version, String appkey) {
        super(context, version, appkey);
    }

    /**
     * Reads the union id from PushConfig.DeviceConfig, which knows it once the app registered its
     * push.
     */
    @Override
    protected String getUnionid() {
        return PushConfig.DeviceConfig.getUnionId();
    }
}
