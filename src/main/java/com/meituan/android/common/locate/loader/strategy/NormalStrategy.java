/*
 * Default acceptance filter for location results, with one overload per result type. A result is
 * dropped when its location's extras mark it as offline. A cached result is kept only while its
 * age on the elapsed-real-time clock stays under a limit: minCacheValidTime for the mark provider
 * and cacheValidTime otherwise. Non-cached results that pass the offline check are always
 * accepted. Several strategies extend this class and either inherit or replace these checks.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocateResult;
import com.meituan.android.common.locate.loader.AbstractLocationLoader;

public class NormalStrategy extends AbstractLocationLoader {

    public NormalStrategy() {
        super(LocationLoaderFactory.LoadStrategy.normal);
    }

    public NormalStrategy(LocationLoaderFactory.LoadStrategy loadStrategy) {
        super(loadStrategy);
    }

    @Override
    public boolean isAcceptable(LocateResult locateResult) {

        /**
         * 当location的extra中的from字段为offline,表示离线定位
         * 过滤掉
         */
        if (null != locateResult.location) {
            final Bundle extras = locateResult.location.getExtras();
            // The empty-string default avoids a null when "from" is absent. startsWith drops any
            // value beginning with offline, not only the exact word. With a null location the
            // offline check is skipped entirely.
            if (extras != null && extras.getString("from", "").startsWith("offline")) {
                return false;
            }
        }
        // 缓存定位结果仅在有效期内接受
        if (locateResult.isCachedLocation) {
            // 对Mark定位,缓存有效期独立
            if (null != locateResult.location && "mark".equals(locateResult.location.getProvider())) {
                // Example: if minCacheValidTime were 30000, a result got at 100000 and checked at
                // 125000 has age 25000 and is accepted; checked at 130000, it is rejected.
                return SystemClock.elapsedRealtime() - locateResult.locationGotTime < minCacheValidTime;
            }

            return SystemClock.elapsedRealtime() - locateResult.locationGotTime < cacheValidTime;
        }

        return true;
    }

    @Override
    public boolean isAcceptable(MtLocateResult cachedMt) {
        /**
         * 当location的extra中的from字段为offline,表示离线定位
         * 过滤掉
         */
        if (null != cachedMt.location) {
            final Bundle cip_extra = cachedMt.location.getExtras();
            if (cip_extra != null) {
                // Unlike the LocateResult overload, this one matches only the exact value offline,
                // so a value that merely starts with offline passes. A missing key yields null,
                // which equals() treats as no match.
                if ("offline".equals(cip_extra.getString("from"))) {
                    return false;
                }
            }
        }


        // 缓存定位结果仅在有效期内接受
        if (cachedMt.isCacheMtLocation) {
            // 对Mark定位,缓存有效期独立
            if (null != cachedMt.location && "mark".equals(cachedMt.location.getProvider())) {
                return SystemClock.elapsedRealtime() - cachedMt.locationGotTime < minCacheValidTime;
            }

            return SystemClock.elapsedRealtime() - cachedMt.locationGotTime < cacheValidTime;
        }

        return true;
    }

}
