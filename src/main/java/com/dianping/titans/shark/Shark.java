/*
 * Holds a static RawCall factory provider and sends report events to Sniffer under the fixed
 * titans, webview and Shark labels.
 */
package com.dianping.titans.shark;

import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class Shark {
    private static RawCallFactoryProvider factory;

    /**
     * Returns the static field as it stands, null until something assigns it.
     */
    public static RawCallFactoryProvider getFactory() {
        return factory;
    }

    /**
     * 数据上报事件
     * @param key   数据上报的key
     * @param fmt   数据格式
     */
    public static void report(String key, String fmt) {
        Sniffer.logEvent("titans", "webview", "Shark", key, fmt);
    }

    public interface RawCallFactoryProvider {
        RawCall.Factory getRawCallFactory();
    }
}
