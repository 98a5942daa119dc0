/*
 * Lazily builds one URL-connection call factory and hands every caller that same object.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The call factory the union-id reports go out with when the host sets none: one shared
 * URL-connection factory.
 */
final class StatisticsCallFactory {
    /**
     * Volatile, so a thread that finds it non-null in the unlocked check also sees a fully built
     * factory; the second check under the lock stops two racing first callers from each creating
     * one.
     */
    private static volatile RawCall.Factory instance;

    private StatisticsCallFactory() {
    }

    static RawCall.Factory getInstance() {
        if (instance == null) {
            synchronized (StatisticsCallFactory.class) {
                if (instance == null) {
                    instance = UrlConnectionCallFactory.create();
                }
            }
        }
        return instance;
    }
}
